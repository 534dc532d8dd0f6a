/*
 * Converts a remote customer record into the same chat Agent type that agents use, copying its
 * contact, Telegram, location and status fields and filling nullable ones with defaults.
 */
package com.synevik.library.repository.models.mappers.user_model

import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer
import app.extensions.initials
import app.extensions.parseColorOrNull
import chat.Agent

internal class NCustomerToHcUserModelMapper {

    suspend fun map(customer: NCustomer) =
        Agent().apply {
            id = customer.id
            deviceId = customer.deviceId
            fullName = customer.name ?: ""
            generatedName = customer.generatedName
            telegramUsername = customer.telegramUsername
            telegramBotUsername = customer.telegramBotUsername
            // Uses the fullName set above, which is empty when the customer has no name.
            initials = fullName.initials()
            countryCode = customer.countryCode
            country = customer.country
            city = customer.city
            // A missing colour string, or one for which parseColorOrNull returns null, falls back
            // to the colour derived from the customer id.
            avatarColor = customer.color?.let { parseColorOrNull(it) } ?: Agent.defaultColor(customer.id)
            email = customer.email
            isUnsubscribed = customer.isUnsubscribed
            isBlocked = customer.isBlocked
            hasChats = customer.hasChats ?: false
            lastOpenedChatId = customer.lastOpenedChatId
        }
}
