/*
 * Describes one entry of a bottom action menu: an icon resource, a title resource or literal
 * label, an action type, a sort order and a Bundle of extras. The companion gives two ways to
 * build one. `create` makes a custom entry from an order and optional icon, label and title.
 * `forAction` maps each ActionType to a private builder with a preset icon and title, then sets
 * the action. Every call returns a new instance, so callers can change its fields without touching
 * other items.
 */
package app.bottommenu

import android.os.Bundle
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.os.bundleOf
import com.synevik.library.R

class ActionMenuItem {

    /**
     * `forAction` switches over these constants with an exhaustive `when` expression, so a new
     * constant will not compile until it gets a branch and a builder there.
     */
    enum class ActionType {
        COPY,
        EDIT,
        COPY_LINK,
        OPEN_LINK,
        OPEN_PREVIEW_IMAGE,
        OPEN_FILE_PICKER,
        OPEN_IMAGE_PICKER,
        DOWNLOAD_FILE,
        SHARE,
        END_CHAT,
        DEBUG
    }

    /**
     * A null value means no icon; every preset builder sets one.
     */
    @DrawableRes
    var iconRes: Int? = null

    @StringRes
    var titleRes: Int? = null

    /**
     * Holds literal text, unlike the resource id in titleRes; `create` can set either or both.
     */
    var label: String? = null

    /**
     * Items from `create` keep this COPY default unless the caller reassigns it, so the action
     * alone does not tell a custom item from a preset copy item.
     */
    var action: ActionType = ActionType.COPY

    /**
     * Items from `forAction` never set this, so they keep -1 until the caller assigns an order.
     */
    var order: Int = -1

    /**
     * The initializer runs per instance, so each item gets its own empty Bundle rather than a
     * shared one.
     */
    var extras: Bundle = bundleOf()

    companion object Factory {
        // Leaves action at COPY and extras empty. For example, `create(order = 3, label =
        // "Reply")` gives order 3, label "Reply", and null iconRes and titleRes.
        fun create(
            order: Int,
            @DrawableRes iconRes: Int? = null,
            label: String? = null,
            @StringRes titleRes: Int? = null
        ): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = iconRes
            menuItem.titleRes = titleRes
            menuItem.label = label
            menuItem.order = order

            return menuItem
        }

        // Tracing `forAction(SHARE)`: `createShare` sets ic_hc_share and hc_share, then action
        // becomes SHARE, while order stays -1.
        fun forAction(action: ActionType): ActionMenuItem {
            val menuItem = when (action) {
                ActionType.COPY -> createCopy()
                ActionType.EDIT -> createEdit()
                ActionType.COPY_LINK -> createCopyLink()
                ActionType.OPEN_LINK -> createOpenLink()
                ActionType.OPEN_PREVIEW_IMAGE -> createOpenPreviewImage()
                ActionType.OPEN_FILE_PICKER -> createOpenFilePicker()
                ActionType.OPEN_IMAGE_PICKER -> createOpenImagePicker()
                ActionType.DOWNLOAD_FILE -> createDownloadFile()
                ActionType.SHARE -> createShare()
                ActionType.END_CHAT -> createEndChat()
                ActionType.DEBUG -> createDebug()
            }

            // The action is set here, after the builder returns, so the private builders only need
            // to fill in icon and title.
            menuItem.action = action

            return menuItem
        }

        // Each private builder returns a new item with just iconRes and titleRes set.
        private fun createCopy(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.hc_ic_content_copy
            menuItem.titleRes = R.string.hc_menu_copy

            return menuItem
        }

        private fun createEdit(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.hc_ic_edit
            menuItem.titleRes = R.string.hc_menu_edit

            return menuItem
        }

        private fun createCopyLink(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.ic_hc_link
            menuItem.titleRes = R.string.hc_menu_copy_link

            return menuItem
        }

        private fun createOpenLink(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.hc_ic_open_in_browser
            menuItem.titleRes = R.string.hc_menu_open

            return menuItem
        }

        private fun createOpenPreviewImage(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.hc_ic_view_image
            menuItem.titleRes = R.string.hc_menu_view_image

            return menuItem
        }

        private fun createOpenFilePicker(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.ic_hc_attach_file
            menuItem.titleRes = R.string.hc_menu_item_file

            return menuItem
        }

        private fun createOpenImagePicker(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.ic_hc_image
            menuItem.titleRes = R.string.hc_menu_item_photo

            return menuItem
        }

        private fun createDownloadFile(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.ic_hc_file_download
            menuItem.titleRes = R.string.hc_download

            return menuItem
        }

        private fun createShare(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.ic_hc_share
            menuItem.titleRes = R.string.hc_share

            return menuItem
        }

        private fun createEndChat(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.ic_hc_close_chat
            menuItem.titleRes = R.string.hc_menu_end_chat

            return menuItem
        }

        private fun createDebug(): ActionMenuItem {
            val menuItem = ActionMenuItem()
            menuItem.iconRes = R.drawable.ic_hc_bug_report
            menuItem.titleRes = R.string.hc_debug

            return menuItem
        }
    }

}
