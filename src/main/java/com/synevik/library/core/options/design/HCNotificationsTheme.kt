/*
 * Configures notifications: a channel title as text or as a string resource, a small icon, a
 * message-counter switch, an optional @ColorInt colour and an optional avatar theme. The Builder
 * starts with the library logo, the counter on and everything else null, and build copies its
 * getters into the private constructor. getNotificationTheme later resolves the avatar theme's
 * resource ids against a Context into colour values.
 */
package com.synevik.library.core.options.design

import android.content.Context
import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.synevik.library.R
import app.extensions.getColorCompat

class HCNotificationsTheme private constructor(
    val channelTitle: String?,
    @StringRes val channelTitleRes: Int?,
    @DrawableRes val smallIcon: Int,
    val messagesCounterEnabled: Boolean,
    @ColorInt val color: Int?,
    val avatarTheme: HCAvatarTheme?,
) : HcThemeItem {
    override var usesCustomMainColor: Boolean = false
    override var customMainColor: Int? = null

    private constructor(builder: Builder) : this(
        channelTitle = builder.getChannelTitle(),
        channelTitleRes = builder.getChannelTitleRes(),
        smallIcon = builder.getSmallIcon(),
        messagesCounterEnabled = builder.getMessagesCounterEnabled(),
        color = builder.getColor(),
        avatarTheme = builder.getAvatarTheme()
    )

    class Builder {
        private var channelTitle: String? = null
        @StringRes private var channelTitleRes: Int? = null

        @DrawableRes private var smallIcon: Int = R.drawable.hc_logo
        private var avatarTheme: HCAvatarTheme? = null
        private var messagesCounterEnabled: Boolean = true

        @ColorInt private var color: Int? = null

        fun getChannelTitle(): String? = channelTitle

        fun getChannelTitleRes(): Int? = channelTitleRes

        fun getSmallIcon(): Int = smallIcon

        fun getAvatarTheme(): HCAvatarTheme? = avatarTheme

        fun getMessagesCounterEnabled(): Boolean = messagesCounterEnabled

        fun getColor(): Int? = color

        fun setChannelTitle(title: String) = apply {
            channelTitle = title
        }

        fun setChannelTitleRes(@StringRes titleRes: Int) = apply {
            channelTitleRes = titleRes
        }

        fun setSmallIconRes(@DrawableRes resource: Int) = apply {
            smallIcon = resource
        }

        fun setMessagesCounterEnabled(enabled: Boolean) = apply {
            messagesCounterEnabled = enabled
        }

        // This setter takes null, so an avatar theme set earlier can be cleared again.
        fun setAvatarTheme(theme: HCAvatarTheme?) = apply {
            avatarTheme = theme
        }

        fun setColor(@ColorInt color: Int) = apply {
            this.color = color
        }

        fun build() = HCNotificationsTheme(this)
    }

    companion object {
        fun build(block: Builder.() -> Unit): HCNotificationsTheme = Builder().apply(block).build()
    }

    /**
     * Colours are resolved through context.getColorCompat on each call. With no avatar theme, or
     * no placeholder value in it, the background is null and the text falls back to Color.WHITE.
     * For example, avatarTheme = null gives (null, WHITE).
     */
    fun getNotificationTheme(context: Context): HcNotificationTheme {
        return HcNotificationTheme(
            backgroundPlaceholderColor = avatarTheme?.avatarPlaceholderBackgroundColor?.let {
                context.getColorCompat(it)
            },
            textColor = avatarTheme?.avatarPlaceholderTextColor?.let { context.getColorCompat(it) }
                ?: Color.WHITE
        )
    }

    /**
     * Unlike the themes above, this holds resolved colour values rather than resource ids.
     */
    class HcNotificationTheme(
        @ColorInt val backgroundPlaceholderColor: Int?,
        @ColorInt val textColor: Int
    )
}
