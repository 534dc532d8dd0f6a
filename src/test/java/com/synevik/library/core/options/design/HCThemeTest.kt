/*
 * Builds the DEFAULT and DARK HCTheme presets and checks the card title and description theme each
 * one creates against the library's colour resources, read through the same Robolectric context.
 * In the dark preset the title accent is not a colour of its own; it repeats the title colour.
 */
package com.synevik.library.core.options.design

import androidx.core.content.ContextCompat
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.synevik.library.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HCThemeTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun presetsResolveTheirColoursFromTheLibraryResources() {
        val light = HCTheme.Builder(HCTheme.Type.DEFAULT).build().createCardTitleDescriptionTheme(context)
        assertEquals(ContextCompat.getColor(context, R.color.hc_color_chat_bg), light.backgroundColor)
        assertEquals(ContextCompat.getColor(context, R.color.hc_main_color), light.titleAccentColor)

        val dark = HCTheme.Builder(HCTheme.Type.DARK).build().createCardTitleDescriptionTheme(context)
        assertEquals(ContextCompat.getColor(context, R.color.hc_color_chat_bubble_dark_other), dark.backgroundColor)
        assertEquals(dark.titleColor, dark.titleAccentColor)
    }
}
