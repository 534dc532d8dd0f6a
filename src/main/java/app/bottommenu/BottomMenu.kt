/*
 * Builds an action menu and shows it either in a bottom sheet dialog or inside a container view
 * the caller supplies. Menu.Builder collects a title, a subtitle and the action items. It removes
 * duplicate items, or fills in messageActions when no items were given. BottomMenu.Builder
 * collects color resources, typefaces and a callback, and both builders pass their values to
 * private constructors. show() and showIn() both go through createMenuView, which inflates the
 * layout, styles the header and passes the items to MenuListAdapter. A shared flag tracks the
 * sheet dialog's show and dismiss events.
 */
package app.bottommenu

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.constraintlayout.widget.Group
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.bottommenu.ActionMenuItem.ActionType
import app.chat.message.MessageViewType
import app.chat.message.messageActions
import app.dialog.ExpandedBottomSheetDialog
import app.extensions.applyColorStyle
import app.extensions.dpToPxFromInt
import app.extensions.getColorCompat
import app.extensions.getTextColorForBackground
import app.log.Logger
import app.text.ColorStyle
import com.synevik.library.R
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

/**
 * The color parameters are resource ids, which createMenuView resolves against a Context each time
 * it builds the view. context, listener and menu may be null; a null menu or a null context stops
 * show() before anything is displayed.
 */
class BottomMenu private constructor(
    private val context: Context?,
    private val listener: MenuCallback?,
    @ColorRes
    private val itemTextColor: Int,
    @ColorRes
    private val summaryTextColor: Int,
    @ColorRes
    private val titleTextColor: Int,
    @ColorRes
    private val iconColor: Int,
    @ColorRes
    private val backgroundColor: Int,
    @Dimension(unit = Dimension.SP)
    private val summaryTextSize: Int,
    private val showCloseButton: Boolean,
    private val itemTypeface: Typeface?,
    private val summaryTypeface: Typeface?,
    private val titleTypeface: Typeface?,
    private val menu: Menu?,
) {

    companion object {

        /**
         * This flag is shared by all instances in the process. It is a single boolean, not a
         * count, so it holds whichever sheet show or dismiss event came last. showIn() never
         * changes it.
         */
        private var menuVisible = false

        fun isMenuVisible(): Boolean = menuVisible

        /**
         * These are kept as fixed lambdas, so every sheet dialog is given the same listener
         * instances.
         */
        private val onSheetShown: (DialogInterface) -> Unit = {
            menuVisible = true
        }

        private val onSheetDismissed: (DialogInterface) -> Unit = {
            menuVisible = false
        }

        /**
         * Pads the bottom of the view by the system window inset.
         */
        private fun applyBottomInset(
            view: View?, insets: WindowInsetsCompat
        ): WindowInsetsCompat {
            // Only the bottom padding is replaced and the other three sides are kept, so the list
            // can sit above the system bars. The insets are returned unchanged.
            view?.setPadding(
                view.paddingLeft,
                view.paddingTop,
                view.paddingRight,
                insets.systemWindowInsetBottom
            )
            return insets
        }

    }

    /**
     * Typefaces fall back in a chain. The summary uses the item typeface if none is set, and the
     * title uses the summary typeface, then the item typeface. For example, if only
     * setItemTypeface(bold) is called, all three resolve to bold. If nothing is set, all three
     * stay null.
     */
    private constructor(builder: Builder): this(
        context = builder.getContext(),
        listener = builder.getListener(),
        itemTextColor = builder.getItemTextColor(),
        summaryTextColor = builder.getSummaryTextColor(),
        titleTextColor = builder.getTitleTextColor(),
        iconColor = builder.getIconColor(),
        backgroundColor = builder.getBackgroundColor(),
        summaryTextSize = builder.getSummaryTextSize(),
        showCloseButton = builder.isShowCloseButton(),
        itemTypeface = builder.getItemTypeface(),
        summaryTypeface = builder.getSummaryTypeface() ?: builder.getItemTypeface(),
        titleTypeface = builder.getTitleTypeface() ?: builder.getSummaryTypeface() ?: builder.getItemTypeface(),
        menu = builder.getMenu()
    )

    /**
     * The names are swapped on screen: createMenuView shows subtitle as the header title and title
     * as the summary body text.
     */
    class Menu private constructor(
        val title: String?,
        val subtitle: String?,
        val items: List<ActionMenuItem>
    ) {

        // The Menu holds the builder's own list object behind a read-only List type. A later
        // setItems or build on the same builder therefore changes this Menu's items too.
        private constructor(builder: Builder) : this(
            title = builder.getTitle(),
            subtitle = builder.getSubtitle(),
            items = builder.getItems()
        )

        companion object {}

        class Builder {

            /**
             * type, isSelectable and isEnabled are read only by build(), and only when no items
             * were set.
             */
            private var type = MessageViewType.NONE
            private var title: String? = null
            private var subtitle: String? = null
            private var items = mutableListOf<ActionMenuItem>()
            private var isSelectable = false
            private var isEnabled = false

            fun getType() = type
            fun getTitle() = title
            fun getSubtitle() = subtitle
            fun getItems() = items
            fun isSelectable() = isSelectable
            fun isEnabled() = isEnabled

            fun setType(type: MessageViewType) = apply {
                this.type = type
            }

            fun setTitle(title: String?) = apply {
                this.title = title
            }

            fun setSubtitle(subtitle: String?) = apply {
                this.subtitle = subtitle
            }

            /**
             * This replaces the existing items rather than appending to them. Passing an empty
             * list clears them, so build() will then fill in the default actions.
             */
            fun setItems(menuList: List<ActionMenuItem>) = apply {
                getItems().apply {
                    clear()
                    addAll(menuList)
                }

                // Remove items of the same type if any; created items (e.g. departments) differ by order
                val unique = HashSet<Pair<ActionType, Int>>()
                // retainAll keeps an item only when HashSet.add returns true, which is the first
                // time each (action, order) pair appears, and the list order is preserved. For
                // example, [A/0, B/0, A/0, C/1, C/2] becomes [A/0, B/0, C/1, C/2].
                getItems().retainAll { unique.add(it.action to it.order) }
            }

            fun build(): Menu {
                // The defaults are added into the builder's own list. A second build() call
                // therefore finds the list non-empty and reuses those defaults, even if the type
                // was changed in between.
                if (items.isEmpty()) {
                    items.addAll(messageActions(type, isSelectable, isEnabled))
                }
                return Menu(this)
            }
        }
    }

    /**
     * The defaults are the chat text color for all text and icons, a white background, 14sp
     * summary text, a visible close button and no typefaces.
     */
    class Builder(
        private val context: Context?
    ) {

        private var listener: MenuCallback? = null
        @ColorRes private var itemTextColor = R.color.hc_color_chats_text
        @ColorRes private var summaryTextColor = R.color.hc_color_chats_text
        @ColorRes private var titleTextColor = R.color.hc_color_chats_text
        @ColorRes private var iconColor = R.color.hc_color_chats_text
        @ColorRes private var backgroundColor = R.color.hc_color_white
        private var itemTypeface: Typeface? = null
        private var summaryTypeface: Typeface? = null
        private var titleTypeface: Typeface? = null
        @Dimension(unit = Dimension.SP) private var summaryTextSize = 14
        private var menu: Menu? = null
        private var showCloseButton = true

        fun getContext() = context
        fun getListener() = listener
        @ColorRes fun getItemTextColor() = itemTextColor
        @ColorRes fun getSummaryTextColor() = summaryTextColor
        @ColorRes fun getTitleTextColor() = titleTextColor
        @ColorRes fun getIconColor() = iconColor
        @ColorRes fun getBackgroundColor() = backgroundColor
        fun getItemTypeface() = itemTypeface
        fun getSummaryTypeface() = summaryTypeface
        fun getTitleTypeface() = titleTypeface
        @Dimension(unit = Dimension.SP) fun getSummaryTextSize() = summaryTextSize
        fun getMenu() = menu
        fun isShowCloseButton() = showCloseButton

        fun setListener(listener: MenuCallback) = apply {
            this.listener = listener
        }

        fun setItemTextColor(@ColorRes color: Int) = apply {
            this.itemTextColor = color
        }

        fun setSummaryTextColor(@ColorRes color: Int) = apply {
            this.summaryTextColor = color
        }

        fun setTitleTextColor(@ColorRes color: Int) = apply {
            this.titleTextColor = color
        }

        fun setIconColor(@ColorRes color: Int) = apply {
            this.iconColor = color
        }

        fun setBackgroundColor(@ColorRes color: Int) = apply {
            this.backgroundColor = color
        }

        fun setItemTypeface(typeface: Typeface?) = apply {
            this.itemTypeface = typeface
        }

        fun setSummaryTypeface(typeface: Typeface?) = apply {
            this.summaryTypeface = typeface
        }

        fun setTitleTypeface(typeface: Typeface?) = apply {
            this.titleTypeface = typeface
        }

        fun setMenu(menu: Menu) = apply {
            this.menu = menu
        }

        /**
         * Nothing is checked here; a missing menu is only noticed when show() or showIn() is
         * called, and it is only logged.
         */
        fun build(): BottomMenu {
            return BottomMenu(this)
        }

    }

    /**
     * Both methods default to doing nothing. On each item click, onAction runs first with the
     * item's order as actionId, then onItemSelected runs.
     */
    abstract class MenuCallback {
        open fun onAction(actionId: Int, action: ActionType) {}
        open fun onItemSelected(item: ActionMenuItem) {}
    }

    fun show() {
        // A null menu is logged, but a null context in showMenuSheet returns without any log.
        if (menu == null) {
            Logger.debug("BottomMenu", "Can't show bottom menu, 'cause menu data is null")
            return
        }

        showMenuSheet(menu)
    }

    /**
     * This uses the parent's context rather than the builder's, so it works even when the builder
     * was given a null context. Every existing child of parent is removed first. The caller's
     * closeAction runs on a close-button click and after each item click.
     */
    fun showIn(parent: ViewGroup, closeAction: () -> Unit) {
        if (menu == null) {
            Logger.debug("BottomMenu", "Can't show bottom menu, 'cause menu data is null")
            return
        }

        val view = createMenuView(parent.context, menu, closeAction)

        parent.removeAllViews()
        parent.addView(view)
    }

    private fun showMenuSheet(menu: Menu) {
        if (context == null) { return }

        val dialog = ExpandedBottomSheetDialog(context, R.style.HcBottomSheetDialogTheme)

        // Dismissing the dialog fires onSheetDismissed, which clears the shared visibility flag.
        val view = createMenuView(context, menu) { dialog.dismiss() }

        dialog.apply {
            setContentView(view)
            // The listeners are attached before showHalfExpanded() so that the show event is the
            // one that sets the flag.
            setOnShowListener(onSheetShown)
            setOnDismissListener(onSheetDismissed)
        }

        dialog.showHalfExpanded()

        ViewCompat.setOnApplyWindowInsetsListener(view, ::applyBottomInset)
    }

    @SuppressLint("InflateParams")
    private fun createMenuView(
        context: Context,
        menu: Menu,
        closeAction: () -> Unit
    ): View {
        // Passing a null root means no parent layout params apply at inflate time. The view is
        // attached later by setContentView or addView.
        val view = LayoutInflater.from(context)
            .inflate(R.layout.layout_hc_menu_sheet_list, null)

        val menuContainer = view.findViewById<HcOptRoundCardView>(R.id.menu_container)
        val menuList = view.findViewById<RecyclerView>(R.id.menu_list)
        val summaryText = view.findViewById<EmojiAppCompatTextView>(R.id.summary)
        val titleContainer = view.findViewById<Group>(R.id.title_container)
        val closeButton = view.findViewById<ImageButton>(R.id.action_close)
        val titleText = view.findViewById<EmojiAppCompatTextView>(R.id.title)
        val divider = view.findViewById<View>(R.id.divider)

        // The close icon color is worked out from the background color, so it contrasts with
        // whatever background resource is configured.
        val closeButtonColor = context.getColorCompat(backgroundColor)
            .getTextColorForBackground()

        // The divider uses the close icon color at 20% alpha: 255 × 0.2 gives 51.
        val dividerColor = ColorUtils.setAlphaComponent(closeButtonColor, (255 * 0.2f).toInt())

        // The header group is shown only when subtitle has non-blank text.
        titleContainer.visibility = if (menu.subtitle.isNullOrBlank()) View.GONE
        else View.VISIBLE

        closeButton.visibility = if (showCloseButton) View.VISIBLE else View.GONE
        closeButton.setOnClickListener { closeAction() }
        closeButton.colorFilter = PorterDuffColorFilter(closeButtonColor, PorterDuff.Mode.SRC_IN)
        divider.setBackgroundColor(dividerColor)

        // Menu title
        titleText.text = menu.subtitle
        // The title typeface is applied only when it is non-null, so the layout's own typeface
        // stays otherwise. The summary below is always given summaryTypeface, even when it is
        // null.
        titleTypeface?.let {
            titleText.typeface = it
        }
        titleText.setTextColor(context.getColorCompat(titleTextColor))

        // Menu body
        if (menu.title.isNullOrBlank()) {
            summaryText.visibility = View.GONE
        } else {
            summaryText.typeface = summaryTypeface

            summaryText.setTextColor(context.getColorCompat(summaryTextColor))
            summaryText.setTextSize(TypedValue.COMPLEX_UNIT_SP, summaryTextSize.toFloat())

            // Every color in this style comes from iconColor, not from summaryTextColor, which is
            // applied just above with setTextColor.
            val colorStyle = ColorStyle
                .Builder()
                .setBackgroundColor(context.getColorCompat(iconColor))
                .setTextColor(context.getColorCompat(iconColor))
                .setLinkColor(context.getColorCompat(iconColor))
                .setHighlightColor(context.getColorCompat(iconColor))
                .build()
            summaryText.applyColorStyle(colorStyle, menu.title)
        }

        menuContainer.apply {
            setCardBackgroundColor(context.getColorCompat(backgroundColor))
            // The 7dp radius is converted to pixels before it is applied, and refreshCorners()
            // runs only after both the background and the radius are set.
            setRadius(context.dpToPxFromInt(7))
            refreshCorners()
        }

        menuList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = MenuListAdapter(
                iconColor, itemTextColor, itemTypeface,
                object : MenuListAdapter.OnItemClickListener {
                    // The order is onAction, then onItemSelected, then closeAction. In the sheet
                    // case, closeAction dismisses the dialog.
                    override fun onItemClick(item: ActionMenuItem) {
                        listener?.onAction(item.order, item.action)
                        listener?.onItemSelected(item)
                        closeAction()
                    }
                }
            ).apply {
                // The adapter copies menu.items into its own list, so later changes to the Menu's
                // list appear only after setItems is called again.
                setItems(menu.items)
            }
        }

        return view
    }

}
