/*
 * These top-level helpers build and show a BottomMenu styled either from an HCTheme or from
 * explicit colors and fonts. Each helper returns silently when the context is null. showMenu reads
 * its colors from the theme's message area and hands them to showMenuWithColors, while
 * showMenuForTheme drives the builder itself. Both theme-based helpers load regular Open Sans for
 * items and summary and medium Open Sans for the title.
 */
package app.chat.dialog

import android.content.Context
import android.graphics.Typeface
import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat
import app.bottommenu.BottomMenu
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme

fun showMenu(
  context: Context?,
  menuData: BottomMenu.Menu,
  theme: HCTheme,
  listener: BottomMenu.MenuCallback,
) {
  if (context == null) return

  val summaryTextColor = theme.messageArea.messageMenuSummaryTextColor
  val textColor = theme.messageArea.messageMenuTextColor
  // The theme's main color replaces the message-menu icon color only when the theme reports that
  // it uses a custom main color.
  val iconColor = if (theme.usesCustomMainColor()) {
    theme.mainColor
  } else {
    theme.messageArea.messageMenuIconColor
  }
  val bgColor = theme.messageArea.messageMenuBackgroundColor
  val itemTypeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)
  val titleTypeface = ResourcesCompat.getFont(context, R.font.open_sans_medium)
  val summaryTypeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)

  showMenuWithColors(
    context = context,
    menuData = menuData,
    summaryTextColor = summaryTextColor,
    itemTextColor = textColor,
    iconColor = iconColor,
    backgroundColor = bgColor,
    itemTypeface = itemTypeface,
    titleTypeface = titleTypeface,
    summaryTypeface = summaryTypeface,
    listener1 = listener,
  )
}

fun showMenuForTheme(
  context: Context?,
  menuData: BottomMenu.Menu,
  theme: HCTheme,
  listener: BottomMenu.MenuCallback,
) {
  if (context == null) return

  val iconColor: Int = if (theme.usesCustomMainColor()) {
    theme.mainColor
  } else {
    theme.messageArea.messageMenuIconColor
  }

  val itemTypeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)
  val summaryTypeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)
  val titleTypeface = ResourcesCompat.getFont(context, R.font.open_sans_medium)

  BottomMenu.Builder(context).apply {
    setMenu(menuData)
    // Here the summary color is passed to setTitleTextColor, whereas showMenuWithColors applies it
    // through setSummaryTextColor.
    setTitleTextColor(theme.messageArea.messageMenuSummaryTextColor)
    setItemTextColor(theme.messageArea.messageMenuTextColor)
    setIconColor(iconColor)
    setBackgroundColor(theme.messageArea.messageMenuBackgroundColor)
    setItemTypeface(itemTypeface)
    setTitleTypeface(titleTypeface)
    setSummaryTypeface(summaryTypeface)
    setListener(listener)
  }.build().show()
}

/**
 * Applies each given color, typeface and listener to a BottomMenu.Builder unchanged, then shows
 * the built menu. Any of the typefaces may be null.
 */
fun showMenuWithColors(
  context: Context?,
  menuData: BottomMenu.Menu,
  @ColorRes summaryTextColor: Int,
  @ColorRes itemTextColor: Int,
  @ColorRes iconColor: Int,
  @ColorRes backgroundColor: Int,
  itemTypeface: Typeface?,
  titleTypeface: Typeface?,
  summaryTypeface: Typeface?,
  listener1: BottomMenu.MenuCallback,
) {
  if (context == null) return

  // The builder is configured inside apply, and build().show() displays the menu at once. Nothing
  // is returned, so the caller keeps no reference to the menu.
  BottomMenu.Builder(context).apply {
    setMenu(menuData)
    setSummaryTextColor(summaryTextColor)
    setItemTextColor(itemTextColor)
    setIconColor(iconColor)
    setBackgroundColor(backgroundColor)
    setItemTypeface(itemTypeface)
    setTitleTypeface(titleTypeface)
    setSummaryTypeface(summaryTypeface)
    setListener(listener1)
  }.build().show()
}
