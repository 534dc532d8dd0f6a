/*
 * Loads images into views through Coil and draws placeholder bitmaps with centered text. init must
 * run first so the view loads and loadAvatar use the crossfading loader it installs as Coil's
 * default. The avatar bitmap is clipped to a circle at notification large icon size; createBitmap
 * is the rectangular form of the same drawing.
 */
package app.extensions

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.ColorInt
import app.attachment.Attachment
import coil.Coil
import coil.ImageLoader
import coil.load
import coil.request.ImageRequest
import coil.transform.CircleCropTransformation
import com.synevik.library.core.options.design.HCNotificationsTheme

/**
 * Image loading (Coil) and generated placeholder bitmaps. init sets the loader every other call
 * uses; it also becomes Coil's default loader.
 */
object ImageLoader2 {

    fun init(context: Context) {
        // The application context keeps the process-wide loader from holding an activity.
        Coil.setImageLoader(ImageLoader.Builder(context.applicationContext).crossfade(true).build())
    }

    fun load(view: ImageView, attachment: Attachment) {
        view.load(attachment.uri)
    }

    fun load(view: ImageView, url: String) {
        view.load(url)
    }

    fun loadImage(view: ImageView, url: String?) {
        view.load(url)
    }

    fun loadAvatar(view: ImageView, url: String) {
        // The circle crop makes the avatar round.
        view.load(url) { transformations(CircleCropTransformation()) }
    }

    fun loadAvatar(context: Context, url: String, successCallback: (Drawable) -> Unit, errorCallback: () -> Unit) {
        // The error drawable Coil passes is dropped; the caller only learns that loading failed.
        val request = ImageRequest.Builder(context)
            .data(url)
            .target(onSuccess = successCallback, onError = { errorCallback() })
            .build()
        // The request runs asynchronously, so the callbacks fire after this method returns.
        Coil.imageLoader(context).enqueue(request)
    }

    /**
     * A round avatar of notification-icon size: the drawable when given, otherwise the text on
     * the theme's placeholder color (or color when the theme has none).
     */
    fun createAvatarBitmap(
        context: Context,
        @ColorInt color: Int,
        text: String?,
        theme: HCNotificationsTheme.HcNotificationTheme,
        drawable: Drawable? = null
    ): Bitmap {
        // The system's notification large icon width gives both sides of the square bitmap.
        val size = context.resources.getDimensionPixelSize(android.R.dimen.notification_large_icon_width)
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Every later draw is clipped to the circle of radius size/2 centered in the square, so
        // corners stay transparent.
        canvas.clipPath(Path().apply { addCircle(size / 2f, size / 2f, size / 2f, Path.Direction.CW) })
        if (drawable != null) {
            drawable.setBounds(0, 0, size, size)
            drawable.draw(canvas)
        } else {
            // The theme's placeholder color wins over color; color is used only when the theme has
            // none.
            canvas.drawColor(theme.backgroundPlaceholderColor ?: color)
            drawCenteredText(canvas, text.orEmpty(), theme.textColor, size, size)
        }
        return bitmap
    }

    fun createBitmap(text: String, @ColorInt backgroundColor: Int, @ColorInt textColor: Int, width: Int, height: Int): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(backgroundColor)
        drawCenteredText(canvas, text, textColor, width, height)
        return bitmap
    }

    /**
     * The height that keeps the width:height ratio when the width becomes maxWidth.
     */
    fun calculateScaledHeight(width: Float, height: Float, maxWidth: Int): Int =
        if (width <= 0f) 0 else (height * maxWidth / width).toInt()

    private fun drawCenteredText(canvas: Canvas, text: String, @ColorInt color: Int, width: Int, height: Int) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            // Text is 40% of the shorter side: a 96 px square gets 38.4 px text.
            textSize = minOf(width, height) * 0.4f
            textAlign = Paint.Align.CENTER
        }
        // ascent is negative and descent positive, so subtracting their mean centers the glyphs:
        // height 96, ascent -30, descent 8 gives a baseline at 48 + 11 = 59.
        val y = height / 2f - (paint.descent() + paint.ascent()) / 2f
        canvas.drawText(text, width / 2f, y, paint)
    }
}
