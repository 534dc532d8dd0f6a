/*
 * Shows a half-transparent branding image centred in a frame that fills its parent, and setTheme
 * picks its dark or light drawable. The image stays empty until setTheme is called.
 */
package com.synevik.library.utils.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.synevik.library.R
import app.extensions.dpToPxFromInt
import app.extensions.getColorCompat
import app.extensions.isLightColor
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.core.options.design.HCTheme

class HCBrandingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val imageView: ImageView = AppCompatImageView(context).apply {
        // The image is fixed at 90 by 16 dp. Its layout gravity centres it inside the full-size
        // frame.
        layoutParams = LayoutParams(context.dpToPxFromInt(90), context.dpToPxFromInt(16))
            .apply {
                gravity = Gravity.CENTER
            }
        alpha = 0.5f
    }

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            // Forces left-to-right layout, so right-to-left locales do not mirror the branding.
            layoutDirection = LAYOUT_DIRECTION_LTR
        }
        addView(imageView)
    }

    /**
     * The dark drawable is chosen only when the message area background is not light and the
     * branding option is not LIGHT. For example, a dark background with Branding.LIGHT still gets
     * the light drawable.
     */
    fun setTheme(theme: HCTheme) {
        if (!context.getColorCompat(theme.messageArea.backgroundColor)
                .isLightColor() && theme.chatArea.branding != HCChatAreaTheme.Branding.LIGHT
        ) {
            imageView.setImageResource(R.drawable.hc_branding_dark)
        } else {
            imageView.setImageResource(R.drawable.hc_branding_light)
        }
    }
}
