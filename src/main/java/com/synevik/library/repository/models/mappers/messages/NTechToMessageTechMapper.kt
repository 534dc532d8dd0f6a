/*
 * Copies server tech data into a Message.TechInfo. It picks an agent name from three fallbacks,
 * converts the unit string to a TimeUnit and builds a short interval label.
 */
package com.synevik.library.repository.models.mappers.messages

import com.synevik.library.repository.models.remote.messages.NTechData
import app.chat.message.Message
import java.util.concurrent.TimeUnit

internal class NTechToMessageTechMapper {

    /**
     * Only these four exact lowercase names are recognised, and any other value, including null,
     * yields null.
     */
    private fun parseTimeUnit(unit: String?): TimeUnit? {
        return when (unit) {
            "days" -> TimeUnit.DAYS
            "hours" -> TimeUnit.HOURS
            "minutes" -> TimeUnit.MINUTES
            "seconds" -> TimeUnit.SECONDS
            else -> null
        }
    }

    suspend fun toMessageTech(
        data: NTechData
    ): Message.TechInfo {
        val techMessage = Message.TechInfo()
        // The first non-null of agent, targetAgentName and agentName wins.
        techMessage.agentName = (data.agent ?: data.targetAgentName ?: data.agentName)
        techMessage.rating = (data.rating)
        techMessage.timeToClose = (data.timeToClose?.trimIndent() ?: "")
        techMessage.status = (data.status)

        techMessage.agentId = (data.agentId)
        techMessage.departmentName = (data.departmentName)
        techMessage.departmentId = (data.departmentId)

        techMessage.by = (data.by)
        techMessage.interval = (data.interval)
        techMessage.unit = (parseTimeUnit(data.unit))

        techMessage.snoozedUntil = (data.snoozedUntil.toMillis())

        // The label joins the interval with the unit's first letter, so interval 5 with unit
        // "hours" gives "5h". Without a unit it is the interval alone.
        techMessage.inactiveInterval = ("${data.interval}${data.unit?.firstOrNull() ?: ""}")

        return techMessage
    }
}
