/*
 * A sealed set of chat events: stateless singletons for lifecycle steps and user actions, plus
 * three classes that carry an error code, an error message or bot parameters.
 */
package app.chat.event

import app.chat.message.Message

internal sealed class ChatEvent {

  object Start : ChatEvent()

  object Stop : ChatEvent()

  object Pause : ChatEvent()

  object Resume : ChatEvent()

  object Cancel : ChatEvent()

  object Submit : ChatEvent()

  object Refresh : ChatEvent()

  object Retry : ChatEvent()

  object Dismiss : ChatEvent()

  class ErrorCode(val code: Int) : ChatEvent()

  class ErrorMessage(val message: String) : ChatEvent()

  class ParametersEvent(val parameters: Message.BotParameters) : ChatEvent()

  object Ignore : ChatEvent()
}
