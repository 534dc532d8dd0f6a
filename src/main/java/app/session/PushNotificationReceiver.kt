/*
 * Turns an incoming chat push broadcast into a system notification. onReceive reads the payload
 * and the stored theme. dispatchNotification then gets an avatar bitmap: downloaded, drawn from
 * initials, or none. postNotification appends the message to a per-id history and posts it. That
 * history is the companion's pendingMessages, shared by every receiver instance and keyed by chat
 * id, or by ARTICLE_ID for deeplink pushes, so one chat's notification lists all of its stored
 * messages. A tap opens the deeplink, the caller's back stack with the main activity on top, or
 * the main activity alone; non-broadcast message pushes also get an inline reply action.
 */
package app.session

import android.app.Activity
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.util.Log
import android.util.SparseArray
import androidx.core.app.NotificationCompat
import androidx.core.app.Person
import androidx.core.app.RemoteInput
import androidx.core.app.TaskStackBuilder
import androidx.core.graphics.drawable.IconCompat
import app.chat.ChatFragment
import app.chat.message.Message
import app.chat.message.MessageContent
import app.extensions.AttachmentLabels
import app.extensions.ImageLoader2
import app.extensions.StringUtils
import app.extensions.getColorCompat
import com.google.gson.GsonBuilder
import com.synevik.library.R
import com.synevik.library.core.HcMessageSenderService
import com.synevik.library.core.options.HCOptions
import com.synevik.library.core.options.design.HCNotificationsTheme
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.repository.models.push.HCPushDataModel
import com.synevik.library.ui.screens.main.SyneVikMainActivity
import com.synevik.library.utils.gson.LowercaseEnumTypeAdapterFactory

/**
 * The optional intents are placed beneath the main activity in the back stack a notification tap
 * creates; when null, the tap opens the main activity by itself.
 */
internal open class PushNotificationReceiver(private val intents: List<Intent>? = null) :
    BroadcastReceiver() {

    /**
     * Looked up again on every onReceive, so notify only runs after a broadcast has been received.
     */
    private var notificationManager: NotificationManager? = null
    /**
     * Holds the default theme until onReceive replaces it with the stored one.
     */
    private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

    override fun onReceive(context: Context, intent: Intent) {

        notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The result code is read before any work, and the notification is posted only when it is
        // RESULT_OK and that chat is not on screen. A push without a "data" extra is ignored.
        val result = resultCode
        val model = intent.getParcelableExtra<HCPushDataModel>("data") ?: return
        // Must run before dispatchNotification, because every color and icon choice below reads
        // theme through notificationsTheme.
        theme = loadTheme(context)
        if (result == Activity.RESULT_OK && !ChatFragment.isOpened(model.chatId)) {
            dispatchNotification(context, model)
        }
    }

    private val notificationsTheme: HCNotificationsTheme
        get() = theme.notifications

    private fun dispatchNotification(context: Context, model: HCPushDataModel) {
        // An avatar URL means an asynchronous download. Otherwise "agent" draws the author's
        // initials, "customer" passes the whole author name to the bitmap helper, and any other
        // sender leaves the notification without a large icon.
        if (model.avatar != null) {
            showWithAvatar(context, model)
        } else {
            val bitmap: Bitmap? = when (model.from) {
                "agent" -> ImageLoader2.createAvatarBitmap(
                    context,
                    parseAccentColor(model, context),
                    StringUtils.initials(model.authorName),
                    notificationsTheme.getNotificationTheme(context)
                )
                "customer" -> ImageLoader2.createAvatarBitmap(
                    context,
                    parseAccentColor(model, context),
                    model.authorName,
                    notificationsTheme.getNotificationTheme(context)
                )
                else -> null
            }

            postNotification(context, bitmap, model, model.badge)
        }
    }

    private fun showWithAvatar(context: Context, model: HCPushDataModel) {
        // If the download fails, the error callback draws the initials avatar, so a broken avatar
        // URL still produces an icon.
        ImageLoader2.loadAvatar(context, model.avatar!!, successCallback = {
            val bitmap = ImageLoader2.createAvatarBitmap(
                context,
                parseAccentColor(model, context),
                StringUtils.initials(model.authorName),
                notificationsTheme.getNotificationTheme(context),
                drawable = it
            )
            postNotification(context, bitmap, model, model.badge)
        }, errorCallback = {
            val bitmap = ImageLoader2.createAvatarBitmap(
                context,
                parseAccentColor(model, context),
                StringUtils.initials(model.authorName),
                notificationsTheme.getNotificationTheme(context)
            )
            postNotification(context, bitmap, model, model.badge)
        }
        )
    }

    private fun postNotification(
        context: Context,
        bitmap: Bitmap?,
        model: HCPushDataModel,
        badge: Int
    ) {
        val notificationsTheme = notificationsTheme

        // Every deeplink push shares one id, so a newer deeplink notification replaces the older
        // one instead of stacking.
        val id = if (model.isDeeplink()) ARTICLE_ID else model.chatId
        val broadcast = model.isBroadcast
        // Title precedence is resource, then literal channel title, then author. For example, with
        // no resource but channelTitle "Support", every notification is titled "Support", whoever
        // wrote it.
        val title =
            if (notificationsTheme.channelTitleRes != null) {
                context.getString(notificationsTheme.channelTitleRes!!)
            } else if (notificationsTheme.channelTitle != null) {
                notificationsTheme.channelTitle
            } else {
                model.authorName
            }

        // The list is changed in place and put back, because a newly created list must be stored
        // before the next push for this id can append to it.
        val messages: ArrayList<ChatMessage> = pendingMessages[id] ?: ArrayList<ChatMessage>()
        // A deeplink notification shows only its own text, so earlier history under ARTICLE_ID is
        // dropped.
        if (model.isDeeplink()) {
            messages.clear()
            pendingMessages.remove(id)
        }
        messages.add(ChatMessage(context, model, bitmap))
        pendingMessages.put(id, messages)
        val contentIntent = createContentIntent(context, id, broadcast, model.getDeeplinkUrl())
        // Only ordinary messages that are not broadcasts get a reply action; its presence also
        // selects MessagingStyle in buildNotification.
        val replyIntent =
            if (model.isMessage() && !model.isBroadcast) createReplyIntent(context, id, broadcast) else null
        val notification = buildNotification(
            context,
            model.text ?: "",
            bitmap,
            contentIntent,
            replyIntent,
            title,
            messages,
            badge
        ).build()
        // Reusing the chat id replaces that chat's existing notification with one holding the
        // longer history.
        notificationManager?.notify(id, notification)
    }

    /**
     * Any failure, such as a missing or malformed color string, falls back to the main-elements
     * color resource.
     */
    private fun parseAccentColor(model: HCPushDataModel, context: Context): Int {
        return try {
            Color.parseColor(model.color)
        } catch (e: Exception) {
            context.getColorCompat(R.color.hc_color_main_elements)
        }
    }

    // Prefers the deeplink, then the supplied back stack, then the main activity alone
    private fun createContentIntent(
        context: Context,
        id: Int,
        isBroadcast: Boolean,
        deeplink: String?
    ): PendingIntent? {
        val activityIntent: Intent = createMainActivityIntent(context, id, isBroadcast)
        // Each fallback is reached only when the earlier choice is null. The deeplink intent uses
        // ARTICLE_ID as its request code; the back stack and the single activity use the chat id,
        // so PendingIntents for different chats stay distinct.
        return (if (deeplink == null) null else createActivityPendingIntent(
            context,
            ARTICLE_ID,
            createViewIntent(deeplink)
        ))
            ?: (if (intents == null) null else (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT else PendingIntent.FLAG_UPDATE_CURRENT).let { flags ->
                val builder =
                    TaskStackBuilder.create(context)
                for (intent in intents) {
                    builder.addNextIntent(intent)
                }
                builder.addNextIntent(activityIntent)
                builder.getPendingIntent(id, flags)
            })
            ?: createActivityPendingIntent(context, id, activityIntent)
    }

    private fun createMainActivityIntent(
        context: Context,
        id: Int,
        broadcast: Boolean
    ): Intent {
        // The extras tell the main activity which chat to show; CLEAR_TOP brings an existing
        // instance forward rather than stacking a new one.
        return SyneVikMainActivity.newIntent(context).apply {
            putExtra("id", id)
            putExtra("isBroadcast", broadcast)
            this.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            this.action = Intent.ACTION_VIEW
        }
    }

    private fun createViewIntent(url: String): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
    }

    private fun createReplyIntent(context: Context, id: Int, broadcast: Boolean): PendingIntent {
        val intent = Intent(context, HcMessageSenderService::class.java)
        intent.action = "hc_action_reply"
        intent.putExtra("HC_IS_BROADCAST", broadcast)
        intent.putExtra("HC_EXTRA_ITEM_ID", id)

        // The chat id is the request code because extras alone do not make PendingIntents
        // distinct. With one shared code, FLAG_UPDATE_CURRENT would send every reply to the last
        // chat notified.
        // Mutable from Android 12 on, where an immutable one would drop the RemoteInput text.
        return PendingIntent.getService(
            context,
            id, intent,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            else PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    private fun createActivityPendingIntent(
        context: Context,
        id: Int,
        intent: Intent
    ): PendingIntent {
        // FLAG_IMMUTABLE exists only from API 23, so older versions get FLAG_UPDATE_CURRENT alone.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        else PendingIntent.FLAG_UPDATE_CURRENT
        return PendingIntent.getActivity(context, id, intent, flags)
    }

    private fun buildNotification(
        context: Context,
        text: String,
        avatar: Bitmap?,
        contentIntent: PendingIntent?,
        replyIntent: PendingIntent?,
        title: String?,
        messages: ArrayList<ChatMessage>,
        badge: Int
    ): NotificationCompat.Builder {

        // With a reply action, every stored message is listed as a conversation. Without one,
        // BigTextStyle shows only the newest message's text as the summary, or an empty string
        // when there is none.
        val style = if (replyIntent != null) {
            val messagingStyle = NotificationCompat.MessagingStyle(
                context.getString(
                    R.string.notifications_you
                )
            )
            for (message in messages) {
                messagingStyle.addMessage(message.message)
            }
            Log.d("MessagesMessages", messages.joinToString { it.message?.text ?: "null" })
            messagingStyle.setConversationTitle(title)
            messagingStyle
        } else {
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.setBigContentTitle(title)
            bigTextStyle.setSummaryText(messages.lastOrNull()?.message?.text?.toString() ?: "")
            bigTextStyle
        }

        val notificationsTheme = notificationsTheme
        // The badge count is ignored before API 23, and any value of zero or below leaves the
        // notification without a number.
        val badgeValue = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) badge else 0

        val smallIcon = notificationsTheme.smallIcon
        // A custom main color in the theme overrides the notification theme's color; if both give
        // null, gray is used.
        val color =
            if (theme.usesCustomMainColor()) context.getColorCompat(theme.mainColor) else notificationsTheme.color

        val builder = NotificationCompat.Builder(
            context,
            CHANNEL_ID
        )
            .setContentTitle(title).setContentText(text).setColor(
                color ?: Color.GRAY
            )
            .setSmallIcon(smallIcon)
            .setLargeIcon(avatar).setContentIntent(contentIntent).setAutoCancel(true)
            .setStyle(style).setPriority(NotificationCompat.PRIORITY_MAX)
            .setBadgeIconType(NotificationCompat.BADGE_ICON_LARGE).setGroup("key")

        if (badgeValue > 0) {
            builder.setNumber(badgeValue)
        }
        // The typed reply is returned inside replyIntent's results under the "HC_EXTRA_TEXT_REPLY"
        // key.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH &&
            replyIntent != null
        ) {
            val remoteInput = RemoteInput.Builder("HC_EXTRA_TEXT_REPLY")
                .setLabel(context.getString(R.string.hc_message_hint)).build()
            val action = NotificationCompat.Action.Builder(
                R.drawable.ic_hc_send,
                context.getString(R.string.hc_message_reply),
                replyIntent
            ).addRemoteInput(remoteInput).build()
            builder.addAction(action)
        }
        return builder
    }

    /**
     * If the options JSON is absent, Gson returns null and the default theme is used. Malformed
     * JSON or any other parse error also yields the default, so a broken setting never stops a
     * notification.
     */
    private fun loadTheme(context: Context): HCTheme {
        val sharedPreferences = context.getSharedPreferences("hc.sdk.settings", Context.MODE_PRIVATE)
        val settings = sharedPreferences.getString("options_data", null)
        val defaultTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()
        return try {
            val options =
                GsonBuilder().registerTypeAdapterFactory(LowercaseEnumTypeAdapterFactory()).create()
                    .fromJson(settings, HCOptions::class.java) ?: return defaultTheme
            options.theme ?: defaultTheme
        } catch (e: Exception) {
            defaultTheme
        }
    }

    /**
     * Wraps a single MessagingStyle message. The no-argument constructor leaves message null,
     * which buildNotification logs as "null".
     */
    class ChatMessage() {
        var message: NotificationCompat.MessagingStyle.Message? = null
            private set

        /**
         * The timestamp is taken when the push arrives, not from the payload.
         */
        constructor(context: Context, message: HCPushDataModel, avatar: Bitmap?) : this() {
            this.message = NotificationCompat.MessagingStyle.Message(
                AttachmentLabels.describePart(
                    context,
                    when (message.fileType) {
                        null -> MessageContent.TextContent(message.text ?: "")
                        "image" -> MessageContent.MediaContent()
                        else -> MessageContent.FileContent(Message.Attachment(type = Message.Attachment.AttachmentType.FILE))
                    }
                ),
                System.currentTimeMillis(),
                Person.Builder()
                    .setName(message.authorName)
                    .setIcon(avatar?.let { IconCompat.createWithBitmap(it) })
                    .setKey("${message.authorName}${message.avatar}${message.color}")
                    .build()
            )
        }
    }

    companion object {
        // Notification id and request code used for deeplink pushes
        private const val ARTICLE_ID = 66895
        private const val CHANNEL_ID = "com.synevik.sdk.ANDROID.customer"

        /**
         * Static, so the history outlives each receiver instance and is shared across all of them
         * for the whole process.
         */
        private val pendingMessages: SparseArray<ArrayList<ChatMessage>> = SparseArray()

        /**
         * Returns the live SparseArray, so callers can change the stored histories directly.
         */
        fun getPendingMessages(): SparseArray<ArrayList<ChatMessage>> {
            return pendingMessages
        }
    }
}
