package com.synevik.library.repository.models.socket.new_api

/**
 * A message[o][u].deleted event; nothing in it is read yet.
 */
class MessagesSocketDeleted
