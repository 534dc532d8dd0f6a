package com.synevik.library.repository.models.socket.new_api

/**
 * A chat[o][u].unreadMessagesCount event; nothing in it is read yet.
 */
class SUnreadMessagesCount
