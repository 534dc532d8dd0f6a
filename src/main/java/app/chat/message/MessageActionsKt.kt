/*
 * Builds the action menus offered for a message, the media picker, ending a chat and a link, and
 * makes each item with ActionMenuItem.Factory.forAction. messageActions picks entries from the
 * category flags of MessageViewType, adds DEBUG when asked, and then drops repeated actions. The
 * other builders return fixed lists.
 */
package app.chat.message

import app.bottommenu.ActionMenuItem

fun messageActions(type: MessageViewType, withEdit: Boolean, withDebug: Boolean): List<ActionMenuItem> {
    val res = mutableListOf<ActionMenuItem>()
    val factory = ActionMenuItem.Factory

    // Only the first matching branch runs. The flags do not overlap, so each type gets one set,
    // while system, loading, location and NONE types match no branch and get at most DEBUG.
    when {
        type.isText -> {
            res.add(factory.forAction(ActionMenuItem.ActionType.COPY))
            // Edit is offered only for text messages, never for files or media.
            if (withEdit) {
                res.add(factory.forAction(ActionMenuItem.ActionType.EDIT))
            }
        }
        type.isFile -> {
            res.add(factory.forAction(ActionMenuItem.ActionType.COPY))
            res.add(factory.forAction(ActionMenuItem.ActionType.OPEN_LINK))
            res.add(factory.forAction(ActionMenuItem.ActionType.SHARE))
        }
        type.isImage -> {
            res.add(factory.forAction(ActionMenuItem.ActionType.COPY))
            res.add(factory.forAction(ActionMenuItem.ActionType.OPEN_LINK))
            res.add(factory.forAction(ActionMenuItem.ActionType.SHARE))
        }
        type.isVideo -> {
            res.add(factory.forAction(ActionMenuItem.ActionType.COPY))
            res.add(factory.forAction(ActionMenuItem.ActionType.OPEN_LINK))
        }
        type.isKnowledgeBase -> {
            res.add(factory.forAction(ActionMenuItem.ActionType.COPY_LINK))
            res.add(factory.forAction(ActionMenuItem.ActionType.OPEN_LINK))
        }
    }

    if (withDebug) {
        res.add(factory.forAction(ActionMenuItem.ActionType.DEBUG))
    }

    // distinctBy keeps the first item for each action and keeps their order; for example, a file
    // message with debug on yields COPY, OPEN_LINK, SHARE, DEBUG.
    return res.distinctBy { it.action }
}

fun pickerActions(): List<ActionMenuItem> {
    val factory = ActionMenuItem.Factory
    return listOf(
        factory.forAction(ActionMenuItem.ActionType.OPEN_IMAGE_PICKER),
        factory.forAction(ActionMenuItem.ActionType.OPEN_FILE_PICKER)
    )
}

fun endChatActions(isEnabled: Boolean): List<ActionMenuItem> {
    val res = mutableListOf<ActionMenuItem>()
    // When disabled, this returns an empty list rather than null.
    if (isEnabled) {
        res.add(ActionMenuItem.Factory.forAction(ActionMenuItem.ActionType.END_CHAT))
    }
    return res
}

fun linkActions(): List<ActionMenuItem> {
    val res = mutableListOf<ActionMenuItem>()
    val factory = ActionMenuItem.Factory
    res.add(factory.forAction(ActionMenuItem.ActionType.COPY_LINK))
    res.add(factory.forAction(ActionMenuItem.ActionType.OPEN_LINK))
    res.add(factory.forAction(ActionMenuItem.ActionType.SHARE))
    return res
}
