/*
 * A debug panel that, when expanded, shows a themed bottom menu and turns answer clicks or menu
 * picks into Bundles for a listener. Expanding calls showMenu, which builds a one-item menu styled
 * from the last theme passed to onThemeChanged, or from a default theme if none has arrived.
 * onAnswerClick maps an answer id either to a "type" bundle or to a field type plus sample
 * answers, then collapses the panel. A menu pick forwards the item's extras as the result.
 */
package com.synevik.library.utils.views.debug

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import app.chat.message.Message.AnswerVariant
import app.chat.message.Message.BotParameters
import app.chat.message.Message.BotParameters.FieldType
import app.bottommenu.ActionMenuItem
import app.bottommenu.BottomMenu
import app.chatstyle.MessageDrawables
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.expandablelayout.HcExpandableLayout
import ui.input.AnswerOptionsView

internal class DebugView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : HcExpandableLayout(context, attrs), MessageDrawables.ThemeListener, AnswerOptionsView.OnAnswerClickListener {

    /**
     * Receives every result Bundle; while it is null, answer clicks and menu picks produce no
     * result.
     */
    private var listener: Listener? = null
    /**
     * Holds the last theme source, read only when the menu is built, so a theme change takes
     * effect on the next expansion.
     */
    private var themeController: MessageDrawables? = null

    internal interface Listener {

        fun onResult(bundle: Bundle)
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    override fun onThemeChanged(themeController: MessageDrawables) {
        this.themeController = themeController
    }

    /**
     * Every expansion to the open state rebuilds and shows the bottom menu.
     */
    override fun onExpansionChanged(expanded: Boolean) {
        super.onExpansionChanged(expanded)
        if (expanded) showMenu()
    }

    override fun onAnswerClick(answer: AnswerVariant) {
        // Rating and online/offline ids both send only the answer's value under "type", so the two
        // branches yield the same bundle shape.
        when (answer.id) {
            "rating show", "rating hide" -> listener?.onResult(bundleOf(
                "type" to answer.value,
            ))
            "online", "offline" -> listener?.onResult(bundleOf(
                "type" to answer.value,
            ))
            else -> {
                // Any other id is treated as a field type name; how an unknown name resolves is up
                // to fromName.
                val type = BotParameters.FieldType.fromName(answer.id)
                val data = answersFor(type)

                listener?.onResult(bundleOf(
                    "value" to type,
                    "data" to data,
                ))
            }
        }

        collapse()
    }

    /**
     * COLLECTION gives four lorem-ipsum answers of rising length, BOOLEAN gives Yes and No, and
     * any other type gives an empty list, so the bundle always carries "data".
     */
    private fun answersFor(type: FieldType): ArrayList<AnswerVariant> = when (type) {
        FieldType.COLLECTION -> arrayListOf(
            AnswerVariant("", "Lorem ipsum"),
            AnswerVariant("", "Lorem ipsum dolor "),
            AnswerVariant("", "Lorem ipsum dolor sit amet"),
            AnswerVariant("", "Lorem ipsum dolor sit amet, consectetur"),
        )
        FieldType.BOOLEAN -> arrayListOf(
            AnswerVariant("", "Yes"),
            AnswerVariant("", "No"),
        )
        else -> arrayListOf()
    }

    private fun showMenu() {
        val menuItems = ArrayList<ActionMenuItem>()

        // The single item has order 1 and carries a "type" extra, which onItemSelected passes back
        // unchanged as the result bundle.
        val order = 1
        menuItems.addAll(listOf(
            ActionMenuItem.Factory.create(order, R.drawable.ic_hc_chats_placeholder, "Show customer data").apply {
                extras = bundleOf(
                    "type" to "MENU_SHOW_USER_DATA_VALUE",
                )
            }
        ))

        val menu = BottomMenu.Menu.Builder().apply {
            setTitle(context?.getString(R.string.hc_picker_title))
            setItems(menuItems)
        }.build()

        // theme provider
        val themeProvider: HCTheme = themeController?.theme
            ?: HCTheme.Builder(HCTheme.Type.DEFAULT).build()

        // A custom main color overrides the theme's message-menu icon color; without one, the icon
        // color comes from the message area.
        val color = when {
            themeProvider.usesCustomMainColor() -> themeProvider.mainColor
            else -> themeProvider.messageArea.messageMenuIconColor
        }

        // Item and summary text use the regular face, and the title uses the medium face.
        val fontRegular = ResourcesCompat.getFont(context, R.font.open_sans_regular)
        val fontRegularSummary = ResourcesCompat.getFont(context, R.font.open_sans_regular)
        val fontRegularTitle = ResourcesCompat.getFont(context, R.font.open_sans_medium)

        BottomMenu.Builder(context).run {
            setMenu(menu)
            setTitleTextColor(themeProvider.messageArea.messageMenuSummaryTextColor)
            setItemTextColor(themeProvider.messageArea.messageMenuTextColor)
            setIconColor(color)
            setBackgroundColor(themeProvider.messageArea.messageMenuBackgroundColor)

            setItemTypeface(fontRegular)
            setTitleTypeface(fontRegularTitle)
            setSummaryTypeface(fontRegularSummary)

            setListener(object : BottomMenu.MenuCallback() {
                override fun onItemSelected(menuItem: ActionMenuItem) {
                    listener?.onResult(menuItem.extras)
                }
            })

            build()
        }.showIn(this) {
            collapse()
        }
    }
}
