package com.synevik.library.repository.models.mappers.user_model

import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer
import extensions.initials
import extensions.parseColorOrNull
import chat.HcUserContacts
import user.HcUserModel

internal class NCustomerToHcUserModelMapper {

    suspend fun map(customer: NCustomer) =
        HcUserModel().apply {
            id = customer.id
            deviceId = customer.deviceId
            fullName = customer.name
            generatedName = customer.generatedName
            telegramUsername = customer.telegramUsername
            telegramBotUsername = customer.telegramBotUsername
            // Must follow the fullName assignment, since initials are taken from the value just
            // set.
            initials = fullName.initials()
            countryCode = customer.countryCode
            country = customer.country
            city = customer.city
            // A missing or unparseable color falls back to the id-based default.
            color = customer.color?.parseColorOrNull() ?: HcUserModel.defaultColor(customer.id)
            email = customer.email
            isUnsubscribed = customer.isUnsubscribed
            isBlocked = customer.isBlocked
            // A null hasChats becomes false.
            hasChats = customer.hasChats ?: false
            lastOpenedChatId = customer.lastOpenedChatId
            // Reads country and email from the fields set above, so this has to stay after them.
            contacts = HcUserContacts(
                country = country,
                email = email,
                city = customer.city
            )
        }
}
