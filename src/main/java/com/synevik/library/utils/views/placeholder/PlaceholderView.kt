/*
 * A FrameLayout that swaps between a progress indicator and a message block with an icon, a title
 * and an optional subtitle. While the view is attached, a VisibleHeightListener reports a height,
 * and both containers take that height. The message methods show the message block and hide the
 * indicator at once. setShimmerMode does the reverse, and setLoading routes to the shimmer
 * methods.
 */
package com.synevik.library.utils.views.placeholder

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import app.databinding.DataPlaceholderBinding
import app.settings.VisibleHeightListener
import kotlin.jvm.JvmOverloads

class PlaceholderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Registered in onAttachedToWindow and released in onDetachedFromWindow, so it is active only
     * while the view is in a window.
     */
    private val shimmerController = VisibleHeightListener()
    /**
     * Passing true as attachToParent makes the inflated containers direct children of this
     * FrameLayout.
     */
    private val binding: DataPlaceholderBinding = DataPlaceholderBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    init {
        // The view starts with no indicator showing until a show or loading method runs.
        binding.progressIndicator.hideInstantly()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both containers follow the height reported by the listener
        shimmerController.attach(this) { viewHeight ->
            // New layout params ask for another layout pass, which reports the same height again
            if (binding.progressContainer.layoutParams.height == viewHeight) return@attach
            binding.placeholderContainer.updateLayoutParams {
                height = viewHeight
            }
            binding.progressContainer.updateLayoutParams {
                height = viewHeight
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This matches the attach call above, so each window attachment registers the callback
        // once.
        shimmerController.detach()
    }

    /**
     * Passing true fades the indicator in and hides the message block. Passing false fades the
     * indicator out and leaves the message block as it was.
     */
    fun setLoading(loading: Boolean) {
        if (loading) {
            setShimmerMode()
        } else {
            setShimmerActive()
        }
    }

    fun showMessage(text: CharSequence, @DrawableRes iconRes: Int?) {
        binding.placeholderContainer.isVisible = true
        // This variant has no subtitle, so any subtitle text left from an earlier call stays set
        // but is hidden.
        binding.placeholdersSubtitle.isVisible = false
        binding.progressIndicator.hideInstantly()

        with(binding.placeholderIcon) {
            // A null icon hides the image view. Any other value is loaded as a drawable resource.
            when (iconRes) {
                null -> {
                    isVisible = false
                }
                else -> {
                    isVisible = true
                    setImageResource(iconRes)
                }
            }
        }

        with(binding.placeholdersTitle) {
            this.text = text
        }
    }

    fun showMessageWithSubtitle(
        title: CharSequence,
        subtitle: CharSequence,
        @DrawableRes iconRes: Int?
    ) {
        binding.placeholderContainer.isVisible = true
        // A blank subtitle such as "  " is still assigned below but stays hidden.
        binding.placeholdersSubtitle.isVisible = subtitle.isNotBlank()
        binding.progressIndicator.hideInstantly()

        with(binding.placeholderIcon) {
            when (iconRes) {
                null -> {
                    isVisible = false
                }
                else -> {
                    isVisible = true
                    setImageResource(iconRes)
                }
            }
        }

        with(binding.placeholdersTitle) {
            text = title
        }

        with(binding.placeholdersSubtitle) {
            text = subtitle
        }
    }

    /**
     * Resolves the string from context and delegates. It behaves the same as showMessageFromRes.
     */
    fun showMessageRes(
        @StringRes messageRes: Int,
        @DrawableRes iconRes: Int? = null
    ) {
        showMessage(
            text = context.getString(messageRes),
            iconRes = iconRes
        )
    }

    fun showTitledMessageRes(
        @StringRes titleRes: Int,
        @StringRes subtitleRes: Int,
        @DrawableRes iconRes: Int?
    ) {
        val title = context.getString(titleRes)
        val subtitle = context.getString(subtitleRes)

        showMessageWithSubtitle(
            title = title,
            subtitle = subtitle,
            iconRes = iconRes
        )
    }

    fun showMessageFromRes(
        @StringRes messageRes: Int,
        @DrawableRes iconRes: Int? = null
    ) {
        showMessage(
            text = context.getString(messageRes),
            iconRes = iconRes
        )
    }

    /**
     * The message block is hidden either way. A true value fades the indicator in, and false shows
     * it immediately.
     */
    fun setShimmerMode(isLightTheme: Boolean = true) {
        binding.placeholderContainer.isVisible = false

        if (isLightTheme) {
            binding.progressIndicator.showSmoothly()
        } else {
            binding.progressIndicator.showInstantly()
        }
    }

    fun setShimmerActive(isActive: Boolean = true) {
        if (isActive) {
            // A true value fades the indicator out, and false hides it at once. The message block
            // is left untouched.
            binding.progressIndicator.hideSmoothly()
        } else {
            binding.progressIndicator.hideInstantly()
        }
    }

    fun setIconTint(@ColorInt color: Int) {
        // SRC_IN paints the icon's shape in the given color and keeps its alpha.
        binding.placeholderIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN)
    }

    /**
     * Both parts are hidden immediately, with no animation.
     */
    fun hidePlaceholder() {
        binding.progressIndicator.hideInstantly()
        binding.placeholderContainer.isVisible = false
    }

    fun setProgressColor(@ColorInt color: Int) {
        binding.progressIndicator.setIndicatorColor(color)
    }

    fun setPlaceholderColor(@ColorInt color: Int) {
        with(binding) {
            // The color is applied to both text views, even when the subtitle is hidden.
            placeholdersTitle.setTextColor(color)
            placeholdersSubtitle.setTextColor(color)
        }
    }
}
