/*
 * Base for file picker screens that reports screen opened and closed events in onCreate and
 * onDestroy, and styles the status bar, toolbar and back button from an HCTheme. Subclasses supply
 * onHomeButtonClicked, which the toolbar's home button calls. applyTheme looks views up by id, so
 * it must run after the content view is set. finish adds an exit animation.
 */
package app.filepicker

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageButton
import base.BaseActivity
import app.extensions.getColorCompat
import app.extensions.getTextColorForBackground
import app.extensions.isLightColor
import app.extensions.sendEvent
import app.extensions.setLightStatusBarIcons
import app.extensions.setStatusBarColor
import app.extensions.setTintColor
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.toolbar.HCToolbarView

internal abstract class BaseFilePickerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sendEvent(SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.FILE_PICKER)
    }

    override fun onDestroy() {
        super.onDestroy()
        sendEvent(SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.FILE_PICKER)
    }

    abstract fun onHomeButtonClicked()

    open fun applyTheme(theme: HCTheme) {
        val standardsTheme = theme.toolbarArea

        // Light icons are used when the theme asks for a light status bar without a custom main
        // color, or whenever the main color itself is light.
        if ((standardsTheme.isStatusBarLight && !theme.usesCustomMainColor())
            || (getColorCompat(theme.mainColor).isLightColor())
        ) {
            setLightStatusBarIcons()
        }

        // A null status bar color leaves the current one in place.
        standardsTheme.statusBarColor?.let { statusBarColor ->
            setStatusBarColor(getColorCompat(statusBarColor))
        }

        val toolbarView = findViewById<HCToolbarView>(R.id.toolbar_view)

        toolbarView?.run {
            applyTheme(theme)

            setHomeButtonVisible(true)
            setCloseButtonVisible(false)
            setHomeButtonListener { onHomeButtonClicked() }
        }

        val backButton = findViewById<AppCompatImageButton>(R.id.action_back)
        // Unlike the toolbar, the back button is used without a null check, so the layout must
        // contain action_back.
        backButton.setImageResource(standardsTheme.backButtonDrawableRes)
        // With a custom main color and automatic icon painting, the back icon is tinted with a
        // text color readable on that color.
        if (theme.usesCustomMainColor() && theme.shouldPaintIconsAutomatically) {
            backButton.setTintColor(getColorCompat(theme.mainColor).getTextColorForBackground())
        }
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.anim_hc_none, R.anim.anim_hc_exit_to_right)
    }
}
