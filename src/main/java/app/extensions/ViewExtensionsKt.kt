/*
 * Extension and helper functions for Android views: visibility fades and toggles, tinting, avatar
 * binding, RecyclerView dividers and scroll progress, safe child lookup, and a touch listener that
 * moves focus. They act on the receiver and keep no shared state. The touch listener remembers
 * only its last press time and hands off to requestFocusAndRun, which hides the keyboard, focuses
 * a view and runs the callback.
 */
package app.extensions

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Px
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import coil.clear
import com.goodayapps.widget.AvatarDrawable
import com.goodayapps.widget.AvatarView
import com.synevik.library.R
import app.decoration.DividerItemDecoration
import app.text.ColorStyle
import app.text.MarkdownText

/**
 * Fades to transparent and then sets GONE in the end action, so alpha is left at 0 afterwards.
 */
fun View.animateGone(duration: Long = 100L) {
    if (visibility != View.GONE)
        animate()
            .setDuration(duration)
            .alpha(0F)
            .withEndAction { visibility = View.GONE }
}

fun View.animateVisible(duration: Long = 100L) {
    if (visibility != View.VISIBLE) {
        // Alpha is reset to 0 before showing, so the fade always starts from transparent, even
        // when the view was hidden without animateGone.
        alpha = 0F
        visibility = View.VISIBLE
        animate()
            .setDuration(duration)
            .alpha(1F)
    }
}

fun View.setVisibleOrGone(visible: Boolean) {
    visibility = if (visible) {
        View.VISIBLE
    } else {
        View.GONE
    }
}

fun View.setVisibleOrInvisible(visible: Boolean) {
    visibility = if (visible) {
        View.VISIBLE
    } else {
        View.INVISIBLE
    }
}

fun EditText.getTextString(): String? {
    return text?.toString()
}

/**
 * Tints the image with the given color (SRC_IN).
 */
fun ImageView.setTintColor(@ColorInt color: Int) {
    setColorFilter(color, PorterDuff.Mode.SRC_IN)
}

/**
 * Sets color filter to current Drawable by android color resource.
 */
fun Drawable.setColorFilterFromResource(context: Context, @ColorRes color: Int) {
    val colorFilter = PorterDuffColorFilter(context.getColorCompat(color), PorterDuff.Mode.SRC_IN)
    setColorFilter(colorFilter)
}

/**
 * Get color from android color resource with context from View.
 */
fun View.getColorFromResource(@ColorRes color: Int) = context.getColorCompat(color)

/**
 * The action runs when the finger lifts less than 400 ms after touching down (down at 1000, up at
 * 1300 qualifies), or on each move event whose y exceeds view.bottom. Focus goes to secondView if
 * given, otherwise to the touched view.
 */
fun setOnDoubleTapAction(view: View?, secondView: View? = null, onDoubleTap: (() -> Unit)? = null) {
    view?.setOnTouchListener(object : View.OnTouchListener {
        private var downTime: Long = 0

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    downTime = System.currentTimeMillis()
                }

                MotionEvent.ACTION_UP -> {
                    if (downTime + 400 > System.currentTimeMillis()) {
                        requestFocusAndRun(secondView, onDoubleTap, v)
                        view.performClick()
                    }
                }

                MotionEvent.ACTION_MOVE -> {
                    if (event.y > view.bottom) {
                        requestFocusAndRun(secondView, onDoubleTap, v)
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling still
            // runs.
            return false
        }
    })
}

fun AvatarView.bindAvatar(
    url: String?,
    name: String?,
    @ColorInt backgroundColor: Int,
    defaultDrawable: Drawable? = null,
    @ColorInt textColor: Int? = null,
) {
    val abbreviation = name.initials()
    // Cancels any earlier image request on this view before the placeholder is configured.
    clear()
    setTextColor(textColor ?: Color.WHITE)
    setBackgroundPlaceholderColor(backgroundColor)
    setPlaceholderText(abbreviation)
    setVolumetricType(AvatarDrawable.Volumetric.PLACEHOLDER)
    setTextTypeface(ResourcesCompat.getFont(context, R.font.open_sans_medium))

    // A non-blank url wins over defaultDrawable; with neither, the drawable is removed and any
    // request is cancelled again.
    when {
        !url.isNullOrBlank() -> ImageLoader2.loadImage(this, url)
        defaultDrawable != null -> setImageDrawable(defaultDrawable)
        else -> {
            setImageDrawable(null)
            clear()
        }
    }
}

fun RecyclerView.addDividerItemDecoration(
    orientation: Int = RecyclerView.VERTICAL,
    @Px marginTop: Int = 0,
    @Px marginBottom: Int = 0,
    @Px dividerHeight: Int = context.dpToPxFromInt(1),
    @ColorInt color: Int? = null,
    doReverse: Boolean = true,
    filter: DividerItemDecoration.DividerFilter? = null
) {
    // With no color, the drawable falls back to a fixed constant, while the nullable color itself
    // is still passed on.
    val drawable =
        ColorDrawable(color ?: 0x33000000)
    val dividerMarginTop: Int
    val dividerMarginBottom: Int

    // True keeps the margins as given and false swaps them, so marginTop 8 with marginBottom 0
    // becomes a top of 0 and a bottom of 8.
    if (doReverse) {
        dividerMarginTop = marginTop
        dividerMarginBottom = marginBottom
    } else {
        dividerMarginTop = marginBottom
        dividerMarginBottom = marginTop
    }

    addItemDecoration(
        DividerItemDecoration(
            drawable,
            dividerMarginTop,
            dividerMarginBottom,
            color,
            dividerHeight,
            filter,
        ).apply {
            setOrientation(orientation)
        }
    )
}

fun RecyclerView.isFirstItemVisible(position: Int): Boolean {
    // Gives false when there is no layout manager or it is not linear. The finder returns -1 when
    // no item is fully visible, so position -1 matches that case.
    val manager = (layoutManager ?: return false) as? LinearLayoutManager ?: return false
    return manager.findFirstCompletelyVisibleItemPosition() == position
}


fun removeFromParent(view: View?) {
    (view?.parent as? ViewGroup)?.removeView(view)
}

fun ViewGroup?.getChildAtOrNull(index: Int?): View? {
    if (this == null || index == null) {
        return null
    }
    // Valid indices run from 0 until childCount; with 3 children, index 3 returns null instead of
    // throwing.
    if (index < 0 || index >= childCount) {
        return null
    }
    return getChildAt(index)
}

private fun requestFocusAndRun(targetView: View?, onDoubleTap: (() -> Unit)?, baseView: View) {
    baseView.context.hideKeyboard()

    val nonNullView = targetView ?: baseView

    // Focusability is forced first because requestFocus fails on a view that cannot take focus.
    nonNullView.isFocusable = true
    nonNullView.isClickable = true
    nonNullView.isFocusableInTouchMode = true
    nonNullView.requestFocus()

    onDoubleTap?.invoke()
}

/** Reports how far the list is scrolled, from 0 at the top to 1 at the end (1 when it can't scroll). */
fun RecyclerView.setOnProgressChangeListener(listener: (Float) -> Unit) {
    addOnScrollListener(object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Offset 300 with range 1000 and extent 400 gives 300 / 600 = 0.5. Progress updates
            // only when onScrolled fires.
            val scrollable = recyclerView.computeVerticalScrollRange() - recyclerView.computeVerticalScrollExtent()
            listener(if (scrollable <= 0) 1f else recyclerView.computeVerticalScrollOffset().toFloat() / scrollable)
        }
    })
}

/** Shows [text] as markdown in the colours of [style]. */
fun TextView.applyColorStyle(style: ColorStyle, text: String?) {
    setTextColor(style.textColor)
    setLinkTextColor(style.linkColor)
    highlightColor = style.highlightColor
    this.text = MarkdownText(context, style, text).render()
}
