/*
 * Inflates the welcome layout into itself. setTheme resolves the theme's welcome-screen and
 * progress color resources, applies them to the card, the message text and the waiting indicator,
 * and then shows the indicator.
 */
package com.synevik.library.utils.views.waiting_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.databinding.WelcomeView
import app.extensions.getColorCompat
import com.synevik.library.core.options.design.HCTheme

/** Welcome card with a waiting indicator, shown while the chat is being prepared. */
class HCWaitingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = WelcomeView.inflate(LayoutInflater.from(context), this, true)

    fun setTheme(theme: HCTheme) {
        binding.cardNotesContainerView.setCardBackgroundColor(context.getColorCompat(theme.systemAlerts.welcomeScreenBackgroundColor))
        binding.welcomeMessageText.setTextColor(context.getColorCompat(theme.systemAlerts.welcomeScreenTextColor))
        binding.welcomeProgressWaiting.setIndicatorColor(context.getColorCompat(theme.chatArea.progressViewsColor))
        // show() comes after the indicator's color is set, so it appears in the theme's color. It
        // runs again on every setTheme.
        binding.welcomeProgressWaiting.show()
    }
}
