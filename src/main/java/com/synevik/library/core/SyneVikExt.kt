/*
 * Provides top-level helpers for Kotlin callers: log tag constants, a shortcut that opens the chat
 * screen, and a check for library push messages.
 */
@file:JvmName("SyneVikExt")

package com.synevik.library.core

import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.options.HCOptions

const val SYNEVIK_LOG = "HCLog"
const val SYNEVIK_D = "HCDLog"

@JvmOverloads
fun showChatScreen(options: HCOptions? = null) {
    SyneVik.showChatScreen(options)
}

/**
 * True only when the push data holds non-null type, app, sender and organization entries.
 */
fun RemoteMessage.isSyneVikMessage(): Boolean {
    return data["type"] != null && data["app"] != null && data["type"] != null && data["sender"] != null && data["organization"] != null
}
