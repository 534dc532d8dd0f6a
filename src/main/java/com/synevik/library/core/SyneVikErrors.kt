/*
 * Defines internal error codes shared within the library; each is a short snake_case identifier,
 * not a sentence.
 */
@file:JvmName("SyneVikErrors")

package com.synevik.library.core

internal const val ERROR_USER_BLOCKED = "user_blocked"

internal const val ERROR_MESSAGE_SENDING = "error_message_sending"
internal const val ERROR_USER_UNINITIALIZED = "error_user_uninitialized"
internal const val ERROR_EMPTY_MESSAGE = "error_empty_message"
internal const val CANT_OPEN_CHAT = "cant_open_chat"
