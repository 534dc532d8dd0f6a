package com.synevik.library.core

import android.annotation.SuppressLint
import androidx.annotation.CallSuper
import app.extensions.Analytics
import app.extensions.broadcastPushData
import app.log.Logger
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.repository.models.push.HCPushDataModel

/**
 * If your app also uses Firebase Cloud Messaging notifications,
 * you should have it set in the specific way to handle notifications
 * properly.
 * If you would like to extend default HCFirebaseMessagingService
 * to achieve this, you must call `super.onMessageReceived(...)`
 * **first**.
 */
@SuppressLint("MissingFirebaseInstanceTokenRefresh")
open class HCFirebaseMessagingService : FirebaseMessagingService() {
    @CallSuper
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        // Exceptions from parsing or dispatching the push are printed and swallowed instead of
        // escaping the service.
        try {
            if (remoteMessage.isSyneVikMessage()) {
                Logger.debug("HCDLog", "got push: ${remoteMessage.data}")
                val model = HCPushDataModel(remoteMessage)
                broadcastPushData(model)
            } else {
                // Pushes not recognised as SyneVik ones are reported as an analytics event that
                // carries the whole RemoteMessage.
                Analytics.sendEvent(
                    this,
                    SyneVik.Event.ON_FIREBASE_NOTIFICATION,
                    mapOf(
                        "REMOTE_MESSAGE" to remoteMessage
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @CallSuper
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // When the token is refreshed, the current user is passed back through updateUser
        // unchanged.
        val user = SyneVik.getUser()
        SyneVik.updateUser(user)
    }
}
