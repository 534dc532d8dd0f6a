/*
 * Handles replies typed inline into a notification. On the reply action it reads the RemoteInput
 * text and sends it through the injected MessageSender. It then marks the chat read through
 * SupportApiService in a coroutine on the sender's scope, and calls cancelNotifications with the
 * chat id.
 */
package com.synevik.library.core

import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.RemoteInput
import app.extensions.cancelNotifications
import app.log.Logger
import app.message.MessageSender
import app.settings.ConfigLoader
import support.api.SupportApiService
import kotlinx.coroutines.launch
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Internal SDK svc
 *
 * Used to handle quick replies from notifications
 */
class HcMessageSenderService : Service(), KoinComponent {

    /**
     * The inject() delegates below resolve lazily from the container ConfigLoader returns, so it
     * must be ready when onStartCommand first uses them.
     */
    override fun getKoin(): Koin {
        return ConfigLoader.getKoin()
    }

    private val messenger: MessageSender by inject()
    private val repository: SupportApiService by inject()

    override fun onBind(intent: Intent): IBinder? = null

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {

        when (intent.action) {
            "hc_action_reply" -> {
                val bundle = RemoteInput.getResultsFromIntent(intent)

                bundle?.let { b ->
                    val replyText = b.getString("HC_EXTRA_TEXT_REPLY")
                    // A missing id extra becomes 0, which is still used as the chat id.
                    val chatId = intent.getIntExtra("HC_EXTRA_ITEM_ID", 0)
                    val isBroadcast = intent.getBooleanExtra("HC_IS_BROADCAST", false)

                    if (replyText != null) {
                        messenger.sendText(
                            order = chatId,
                            text = replyText
                        )
                        dispatchReply(chatId, isBroadcast)
                        cancelNotifications(chatId)
                    }
                }
            }
        }

        return super.onStartCommand(intent, flags, startId)
    }

    private fun dispatchReply(chatId: Int, isBroadcast: Boolean) {
        messenger.launch {
            // Failures are logged and swallowed so they stay inside this launched coroutine.
            try {
                repository.setChatRead(chatId, broadcast = isBroadcast)
            } catch (e: Exception) {
                Logger.logException("HcMessageSenderService", e)
            }
        }
    }
}
