/*
 * Inflates the toolbar layout into itself and offers setters that pass straight to its views:
 * title, info line, and back, close and more buttons with their visibility and click actions.
 * applyTheme colors all of them from an HCTheme. Most of its color choices depend on whether the
 * theme uses a custom main color; in that case the text color is derived from the background, and
 * icons may be tinted to match.
 */
package com.synevik.library.utils.views.toolbar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import app.databinding.ToolbarLayout
import app.extensions.getColorCompat
import app.extensions.getTextColorForBackground
import app.extensions.setTintColor
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme

/** The screens' toolbar: back, close and more buttons, title, agents, info text and unread count. */
class HCToolbarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = ToolbarLayout.inflate(LayoutInflater.from(context), this, true)

    var isHomeButtonVisible: Boolean
        get() = binding.backContainer.isVisible
        /**
         * The property's JVM setter would have the same signature as
         * setHomeButtonVisible(Boolean), so it is renamed. Visibility is set on the back
         * container, not only on the button.
         */
        @JvmName("homeButtonVisible") set(value) = setHomeButtonVisible(value)

    fun applyTheme(theme: HCTheme) {
        val toolbar = theme.toolbarArea
        // A custom main color wins. Otherwise the toolbar's background is used, and white when
        // that is null.
        val background = context.getColorCompat(if (theme.usesCustomMainColor()) theme.mainColor else toolbar.backgroundColor ?: R.color.hc_color_white)
        binding.root.setBackgroundColor(background)
        binding.backButton.setImageResource(toolbar.backButtonDrawableRes)
        binding.closeButton.setImageResource(toolbar.closeButtonDrawableRes)
        binding.agentsView.setDesign(theme)
        // With a custom main color the text color is computed from the background so it contrasts;
        // otherwise the theme's agentsTextColor is used.
        val textColor = if (theme.usesCustomMainColor()) background.getTextColorForBackground() else context.getColorCompat(toolbar.agentsTextColor)
        binding.toolbarTitle.setTextColor(textColor)
        binding.infoText.setTextColor(textColor)
        // Icons are tinted only when both flags hold; otherwise they keep their drawables' own
        // colors.
        if (theme.usesCustomMainColor() && theme.shouldPaintIconsAutomatically) {
            binding.backButton.setTintColor(textColor)
            binding.closeButton.setTintColor(textColor)
            binding.moreButton.setTintColor(textColor)
        }
        // The outline is recolored only when the theme sets one; otherwise it keeps the layout's
        // color.
        toolbar.outlineColor?.let { binding.toolbarOutline.setBackgroundColor(context.getColorCompat(it)) }
    }

    fun setTitle(title: CharSequence?) {
        binding.toolbarTitle.text = title
    }

    /** The line under the title, e.g. who is typing. */
    fun setInfoText(text: CharSequence?) {
        binding.infoText.text = text
    }

    fun setHomeButtonVisible(visible: Boolean) {
        binding.backContainer.isVisible = visible
    }

    fun setHomeButtonListener(action: () -> Unit) = binding.backButton.setOnClickListener { action() }

    fun setCloseButtonVisible(visible: Boolean) {
        binding.closeButton.isVisible = visible
    }

    fun setCloseButtonListener(action: () -> Unit) = binding.closeButton.setOnClickListener { action() }

    fun setMoreButtonVisible(visible: Boolean) {
        binding.moreButton.isVisible = visible
    }

    fun setMoreButtonEnabled(enabled: Boolean) {
        binding.moreButton.isEnabled = enabled
        // A disabled more button is also drawn at half alpha, so it looks inactive as well as
        // ignoring clicks.
        binding.moreButton.alpha = if (enabled) 1f else 0.5f
    }

    fun setMoreButtonListener(action: () -> Unit) = binding.moreButton.setOnClickListener { action() }
}
