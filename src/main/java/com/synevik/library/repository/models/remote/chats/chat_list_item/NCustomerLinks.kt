package com.synevik.library.repository.models.remote.chats.chat_list_item

/**
 * The customer's "links" object; nothing in it is read.
 */
class NCustomerLinks
