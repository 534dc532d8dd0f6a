/*
 * Converts a remote application agent into a chat Agent by copying its fields and deriving the
 * initials, the avatar URL and an id-based colour.
 */
package com.synevik.library.repository.models.mappers.user_model

import com.synevik.library.repository.models.remote.application.NApplicationAgent
import app.extensions.initials
import chat.Agent
import synevik.image.buildUrl

internal class NApplicationAgentToHcUserModelMapper {

    suspend fun map(agent: NApplicationAgent) =
        Agent().apply {
            id = agent.id
            fullName = agent.fullName
            // Reads the fullName assigned just above, so this line must stay after that
            // assignment.
            initials = fullName.initials()
            avatar = buildUrl(0, agent.avatar) ?: ""
            isVisible = agent.isVisible
            isVisibleInChat = agent.isVisibleInChat
            isOnline = agent.isOnline
            avatarColor = Agent.defaultColor(agent.id)
            isDisabled = agent.isDisabled
        }
}
