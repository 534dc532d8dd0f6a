/*
 * Keeps up to three Socket.IO connections to one host, named messaging, typing and onliner and
 * told apart only by path, and turns their server events into calls on registered
 * SocketEventListener objects. configure or initialize opens the sockets. Each socket's connect
 * and reconnect handlers then emit a subscribe request per event name and attach a
 * JsonEventListener subclass, which decodes the payload with Gson and hands it to dispatch.
 * dispatch fans each event out to the weakly held listeners and defers any add or remove made
 * meanwhile until its loop ends. Outgoing traffic is typing notices and a register call, both sent
 * on the typing socket.
 */
package socket

import app.di.ServerConfig
import app.log.Logger
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.google.gson.reflect.TypeToken
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.chats.chat_list_item.NCustomer
import com.synevik.library.repository.models.remote.messages.NMessage
import com.synevik.library.repository.models.socket.SocketTyping
import com.synevik.library.repository.models.socket.new_api.MessageSocketEdit
import com.synevik.library.repository.models.socket.new_api.MessagesSocketDeleted
import com.synevik.library.repository.models.socket.new_api.SChatChanged
import com.synevik.library.repository.models.socket.new_api.SSettings
import com.synevik.library.repository.models.socket.new_api.SUnreadChatsCount
import com.synevik.library.repository.models.socket.new_api.SUnreadMessagesCount
import com.synevik.library.repository.models.socket.new_api.application.SApplicationSettings
import com.synevik.library.repository.models.socket.new_api.onliner.SUserChanged
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import app.messages.ReadMessagesHandler
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Implements ReadMessagesHandler.Callback2 so the throttler created below can hand read events
 * back through onMessagesRead.
 */
class SocketRepository(
    private val gson: Gson
) : ReadMessagesHandler.Callback2 {

    /**
     * Organization name used both in the host name and in every event name; it stays null until
     * configure receives a non-null value.
     */
    private var domain: String? = null
    /**
     * Used only in the application settings event name; it stays -1 until configure sets it.
     */
    private var applicationId: Int = -1
    /**
     * Sent only in the register payload built by emitOnline.
     */
    private var secret: String? = null
    /**
     * -1 marks an unauthorized user, and initialize refuses a normal start while it holds. Event
     * names embed the value current at subscription time, so a later setUserId affects only
     * subscriptions made afterwards.
     */
    private var userId: Int = -1

    /**
     * Set by a completed initialize and cleared by disconnect; together with isConnected it
     * decides whether a non-reconnect initialize is skipped.
     */
    private var initialized = false
    private var messagingSocket: Socket? = null
    private var typingSocket: Socket? = null
    private var onlinerSocket: Socket? = null

    /**
     * Keyed by the listener's class name, so at most one instance per class is registered, and
     * adding a second instance of the same class replaces the first. References are weak: a
     * collected listener is skipped in dispatch, but its entry stays until the same class is added
     * or removed again.
     */
    private val listeners = mutableMapOf<String, WeakReference<SocketEventListener>>()
    /**
     * Counts every initialize call, skipped ones included, and disconnect resets it to 0;
     * isFirstInitialization compares it with 1.
     */
    private var initCount = 0

    /**
     * Receives read-only message changes from MessageChangedListener and later calls
     * onMessagesRead on this object.
     */
    private var throttler: ReadMessagesHandler = ReadMessagesHandler(callback = this)

    /**
     * True only while dispatch walks the listeners; addListener and removeListener check it and
     * queue their work in the two lists below.
     */
    private var dispatching = false
    private val pendingAdds = mutableListOf<WeakReference<SocketEventListener>>()
    private val pendingRemoves = mutableListOf<WeakReference<SocketEventListener>>()

    fun setSecret(secret: String?) {
        this.secret = secret
    }

    fun getUserId(): Int = userId

    fun setUserId(id: Int) {
        userId = id
    }

    /**
     * A null domain is ignored entirely, applicationId included. Only the typing and onliner
     * sockets are opened here; the messaging socket waits for initialize, which also requires a
     * user id.
     */
    fun configure(domain: String?, applicationId: Int) {
        domain?.let {
            this.domain = it
            this.applicationId = applicationId
            connectTyping()
            connectOnliner()
        }
    }

    /**
     * Example: with userId -1 and no reconnect flag, the call only increments initCount and
     * returns. With userId 42, a first call connects all three sockets and sets initialized; a
     * repeat call is skipped while messaging and typing are both connected, and it reconnects if
     * either has dropped. Passing true bypasses both checks, and the connect helpers still leave
     * already connected sockets alone.
     */
    fun initialize(isReconnectionAttempting: Boolean = false) {
        initCount++
        val isTypingInitialized = initialized && isConnected()
        val hasUnauthorizedUser = userId == -1
        if (!isReconnectionAttempting && (hasUnauthorizedUser || isTypingInitialized)) {
            Logger.debug(TAG, "Initializing: skip init. Initializations count: $initCount")
            return
        }
        connectMessaging()
        connectTyping()
        connectOnliner()
        Logger.debug(TAG, "Initializing: \ndomain: $domain\nuserId: $userId\napplicationId: $applicationId")
        isConnected()
        initialized = true
    }

    /**
     * Returns early if the current messaging socket is connected; otherwise it disconnects any
     * stale instance and builds a new one on the shared host with the messaging path.
     * Subscriptions are made in the connect and reconnect handlers rather than here, so they are
     * issued again for each connection.
     */
    private fun connectMessaging() {
        if (messagingSocket?.connected() == true) {
            return
        }
        messagingSocket?.disconnect()
        val socket = IO.socket("https://${domain}.synevik.${ServerConfig.domain}", messagingOptions)
        socket
            .on(Socket.EVENT_CONNECT) { onMessagingConnected() }
            .on(Socket.EVENT_RECONNECT) { onMessagingReconnected(socket) }
        socket.connect()
        messagingSocket = socket
    }

    /**
     * Same pattern as connectMessaging, using the onliner path.
     */
    private fun connectOnliner() {
        if (onlinerSocket?.connected() == true) {
            return
        }
        onlinerSocket?.disconnect()
        val socket = IO.socket("https://${domain}.synevik.${ServerConfig.domain}", onlinerOptions)
        socket
            .on(Socket.EVENT_CONNECT) { onOnlinerConnected() }
            .on(Socket.EVENT_RECONNECT) { onOnlinerReconnected(socket) }
        socket.connect()
        onlinerSocket = socket
    }

    /**
     * Same pattern as connectMessaging, using the typing path; both configure and initialize call
     * it, and the early return keeps a second call from replacing a live socket.
     */
    private fun connectTyping() {
        if (typingSocket?.connected() == true) {
            return
        }
        typingSocket?.disconnect()
        val socket = IO.socket("https://${domain}.synevik.${ServerConfig.domain}", typingOptions)
        socket
            .on(Socket.EVENT_CONNECT) { onTypingConnected() }
            .on(Socket.EVENT_RECONNECT) { onTypingReconnected(socket) }
        socket.connect()
        typingSocket = socket
    }

    /**
     * Drops any handler already attached for the event before attaching the new one, so repeated
     * connect and reconnect callbacks leave a single handler per event. The subscribe emit sends a
     * payload of the form {event_id: event}.
     */
    private fun subscribe(socket: Socket, event: String, listener: Emitter.Listener) {
        if (socket.hasListeners(event)) {
            socket.listeners(event).forEach { socket.off(event, it) }
        }
        socket.emit("subscribe", createEventJson(event))
        socket.on(event, listener)
        Logger.debug(TAG, "subscribed: $event")
    }

    /**
     * All names embed domain and userId as they are at call time; for domain shop and userId 42,
     * the first name is chat[shop][42].unreadMessagesCount. Personal and broadcast variants map
     * onto the same listener callbacks, so listeners cannot tell them apart. Does nothing if the
     * messaging socket is null.
     */
    private fun subscribeMessagingEvents() {
        val s = messagingSocket ?: return
        val unreadMessagesCountEvent = "chat[$domain][$userId].unreadMessagesCount"
        subscribe(s, unreadMessagesCountEvent, UnreadMessagesCountListener(unreadMessagesCountEvent))
        val unreadChatsCount = "navCounters[$domain][$userId].changed"
        subscribe(s, unreadChatsCount, UnreadChatsCountListener(unreadChatsCount))
        val messageAddedEvent = "message[$domain][$userId].added"
        subscribe(s, messageAddedEvent, MessageAddedListener(messageAddedEvent))
        val messageChangedEvent = "message[$domain][$userId].changed"
        subscribe(s, messageChangedEvent, MessageChangedListener(messageChangedEvent))
        val messageDeletedEvent = "message[$domain][$userId].deleted"
        subscribe(s, messageDeletedEvent, MessageDeletedListener(messageDeletedEvent))
        val chatAddedEvent = "chat[$domain][$userId].added"
        subscribe(s, chatAddedEvent, ChatAddedListener(chatAddedEvent))
        val chatChangedEvent = "chat[$domain][$userId].changed"
        subscribe(s, chatChangedEvent, ChatChangedListener(chatChangedEvent))
        val chatDeletedEvent = "chat[$domain][$userId].deleted"
        subscribe(s, chatDeletedEvent, ChatDeletedListener(chatDeletedEvent))
        val broadcastMessageAddedEvent = "broadcastMessage[$domain][$userId].added"
        subscribe(s, broadcastMessageAddedEvent, BroadcastMessageAddedListener(broadcastMessageAddedEvent))
        val broadcastChatChangedEvent = "broadcastChat[$domain][$userId].changed"
        subscribe(s, broadcastChatChangedEvent, BroadcastChatChangedListener(broadcastChatChangedEvent))
        val broadcastChatAddedEvent = "broadcastChat[$domain][$userId].added"
        subscribe(s, broadcastChatAddedEvent, BroadcastChatAddedListener(broadcastChatAddedEvent))
        val broadcastChatDeletedEvent = "broadcastChat[$domain][$userId].deleted"
        subscribe(s, broadcastChatDeletedEvent, BroadcastChatDeletedListener(broadcastChatDeletedEvent))
        // This name carries only the domain, and the same name is also subscribed on the onliner
        // socket, so onUserChanged can arrive from either socket.
        val agentChangedEvent = "agent[$domain].changed"
        subscribe(s, agentChangedEvent, UserChangedListener(agentChangedEvent))
    }

    private fun subscribeOnlinerEvents() {
        val s = onlinerSocket ?: return
        val agentChangedEvent = "agent[$domain].changed"
        subscribe(s, agentChangedEvent, OnlinerUserChangedListener(agentChangedEvent))
    }

    /**
     * Organization and application events carry no user id, so these subscriptions do not depend
     * on setUserId. The application name includes the literal android segment and applicationId,
     * for example application[shop][android][7].changed.
     */
    private fun subscribeTypingEvents() {
        val s = typingSocket ?: return
        val chatEnabledChangedEvent = "organization[$domain].chat_enabled.changed"
        subscribe(s, chatEnabledChangedEvent, ChatEnabledListener(chatEnabledChangedEvent))
        val teamOnlineChangedEvent = "organization[$domain].team_online.changed"
        subscribe(s, teamOnlineChangedEvent, TeamOnlineListener(teamOnlineChangedEvent))
        val applicationChangedEvent = "application[$domain][android][$applicationId].changed"
        subscribe(s, applicationChangedEvent, ApplicationSettingsListener(applicationChangedEvent))
    }

    /**
     * Decodes the same SUserChanged payload as UserChangedListener and reports it through the same
     * callback, but it is attached on the onliner socket.
     */
    private inner class OnlinerUserChangedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val userChangedData = gson.fromJson<SUserChanged>(
                json,
                object : TypeToken<SUserChanged>() {}.type
            )
            dispatch { l -> l.onUserChanged(userChangedData) }
        }
    }

    /**
     * Removes each registered handler, then calls off with the event alone, which in the socket.io
     * emitter removes every remaining handler for it. Unlike subscribe, it emits nothing to the
     * server.
     */
    private fun removeEventListeners(socket: Socket, event: String) {
        if (socket.hasListeners(event)) {
            socket.listeners(event).forEach { socket.off(event, it) }
        }
        socket.off(event)
    }

    /**
     * Emits a message event on the typing socket with a nested payload: event_id is
     * typingInsight[domain][chat], and event_data holds a user map typed customer plus the draft
     * text. Nothing is sent while the typing socket is null, but the debug line is still written.
     */
    private fun sendTypingMessage(
        chat: Int,
        customerId: Int,
        customerName: String?,
        customerAvatar: String?,
        text: String?
    ) {
        val eventId = "typingInsight[$domain][$chat]"
        val user = mapOf<String, Any?>(
            "type" to "customer",
            "id" to customerId,
            "name" to customerName,
            "avatar" to customerAvatar
        )
        val customEventJson = mapOf<String, Any?>(
            "event_id" to eventId,
            "event_data" to mapOf<String, Any?>(
                "user" to user,
                "messageText" to text
            )
        )
        typingSocket?.emit("message", JSONObject(customEventJson))
        Logger.debug(TAG, "you are typing: $customEventJson")
    }

    /**
     * Follows the typing message with a domain-wide typingInsight[domain].changed notice whose
     * data holds only the chat id.
     */
    private fun sendTypingChanged(chat: Int) {
        val eventId = "typingInsight[$domain].changed"
        val customEventJson = mapOf<String, Any>(
            "event_id" to eventId,
            "event_data" to mapOf<String, Any>("chat" to chat)
        )
        typingSocket?.emit("message", JSONObject(customEventJson))
    }

    /**
     * Registers the user on the typing socket with organization, id, secret and type users. The
     * messaging and onliner reconnect handlers call it; the typing socket's own reconnect handler
     * does not.
     */
    private fun emitOnline() {
        val eventData = hashMapOf<String, Any?>(
            "organization" to domain,
            "id" to userId,
            "secret" to secret,
            "type" to "users"
        )
        typingSocket?.emit("register", JSONObject(eventData))
        Logger.debug(TAG, "emitOnline")
    }

    /**
     * Each access builds a fresh Options object. All three getters use websocket-only transport
     * with reconnection on and differ only in path, which is what separates the three sockets on
     * one host.
     */
    private val typingOptions: IO.Options
        get() = IO.Options().apply {
            path = "/socket.io"
            reconnection = true
            transports = arrayOf("websocket")
        }

    private val messagingOptions: IO.Options
        get() = IO.Options().apply {
            reconnection = true
            path = "/service-socket.io"
            transports = arrayOf("websocket")
        }

    private val onlinerOptions: IO.Options
        get() = IO.Options().apply {
            reconnection = true
            path = "/onliner"
            transports = arrayOf("websocket")
        }

    /**
     * Wraps an event name as {event_id: name}, the shape that subscribe sends.
     */
    private fun createEventJson(eventId: String): JSONObject {
        return JSONObject(hashMapOf<String, Any>("event_id" to eventId))
    }

    /**
     * While dispatch runs, the listener is queued weakly instead of changing the map
     * mid-iteration; flushPending applies it afterwards, or drops it if it has been collected
     * first.
     */
    fun addListener(listener: SocketEventListener) {
        if (dispatching) {
            pendingAdds.add(WeakReference(listener))
            return
        }
        listeners[listener.javaClass.name] = WeakReference(listener)
    }

    /**
     * Removal matches by class name only, so it removes whichever instance of that class is
     * registered, not necessarily this one.
     */
    fun removeListener(listener: SocketEventListener) {
        if (dispatching) {
            pendingRemoves.add(WeakReference(listener))
            return
        }
        listeners.remove(listener.javaClass.name)
    }

    /**
     * Runs with dispatching already false, so the replayed calls change the map directly. Adds are
     * applied before removes, so a listener both added and removed during one dispatch ends up
     * absent.
     */
    private fun flushPending() {
        pendingAdds.forEach { ref -> ref.get()?.let { addListener(it) } }
        pendingAdds.clear()
        pendingRemoves.forEach { ref -> ref.get()?.let { removeListener(it) } }
        pendingRemoves.clear()
    }

    /**
     * Calls the action once per live listener in insertion order, which mutableMapOf preserves;
     * cleared weak references are skipped without being removed.
     */
    private inline fun dispatch(action: (SocketEventListener) -> Unit) {
        // Добавление и удаление слушателей во время рассылки откладываются до её завершения
        dispatching = true
        listeners.values.forEach { ref ->
            val current = ref.get() ?: return@forEach
            action(current)
        }
        dispatching = false
        flushPending()
    }

    /**
     * Returns true only when both the messaging and typing sockets are connected; the onliner
     * socket is not checked. Each call also writes the counters and socket states to the debug
     * log.
     */
    fun isConnected(): Boolean {
        Logger.debug(
            TAG,
            "init count: $initCount" +
                "\nisInitialized: $initialized" +
                "\nmessagingSocket connected: ${messagingSocket?.connected()}" +
                "\ntypingSocket connected: ${typingSocket?.connected()}"
        )
        return messagingSocket?.connected() == true && typingSocket?.connected() == true
    }

    /**
     * Closes and forgets all three sockets and resets initCount and initialized, so the next
     * initialize with a known user runs a full connect and makes isFirstInitialization true again.
     */
    fun disconnect() {
        messagingSocket?.disconnect()
        messagingSocket = null
        typingSocket?.disconnect()
        typingSocket = null
        onlinerSocket?.disconnect()
        onlinerSocket = null
        initCount = 0
        initialized = false
    }

    /**
     * True only after exactly one initialize call since construction or the last disconnect,
     * whether or not that call was skipped.
     */
    fun isFirstInitialization() = initCount == 1

    /**
     * Listens for typing notices in one chat on the typing socket; the handler drops payloads that
     * lack a user key. Does nothing while the typing socket is null.
     */
    fun subscribeTypingInsight(chat: Int) {
        val event = "typingInsight[$domain][$chat]"
        val s = typingSocket ?: return
        subscribe(s, event, TypingListener(event, jsonKey = "user"))
    }

    /**
     * Detaches local handlers only; no unsubscribe request is emitted to the server.
     */
    fun unsubscribeTypingInsight(chat: Int) {
        val s = typingSocket ?: return
        val event = "typingInsight[$domain][$chat]"
        removeEventListeners(s, event)
    }

    /**
     * Sends the per-chat typing message first, then the domain-wide changed notice.
     */
    fun sendTyping(
        chat: Int,
        name: String?,
        id: Int,
        avatar: String?,
        messageText: String?
    ) {
        sendTypingMessage(
            chat = chat,
            customerId = id,
            customerName = name,
            customerAvatar = avatar,
            text = messageText
        )
        sendTypingChanged(chat = chat,)
    }

    /**
     * Runs on each successful connection of the messaging socket, so the subscriptions follow the
     * live connection.
     */
    private fun onMessagingConnected() {
        Logger.debug(TAG, "messaging connected")
        subscribeMessagingEvents()
    }

    /**
     * On reconnect, the socket is connected again, the user is re-registered on the typing socket
     * and the messaging subscriptions are redone; subscribe strips the old handlers first, so they
     * do not pile up.
     */
    private fun onMessagingReconnected(socket: Socket) {
        socket.connect()
        emitOnline()
        subscribeMessagingEvents()
        Logger.debug(TAG, "messaging reconnected")
    }

    private fun onOnlinerConnected() {
        Logger.debug(TAG, "onliner connected")
        subscribeOnlinerEvents()
    }

    /**
     * Mirrors onMessagingReconnected for the onliner socket, registering through emitOnline before
     * resubscribing to the agent event.
     */
    private fun onOnlinerReconnected(socket: Socket) {
        socket.connect()
        emitOnline()
        subscribeOnlinerEvents()
        Logger.debug(TAG, "onliner reconnected")
    }

    private fun onTypingConnected() {
        Logger.debug(TAG, "typing connected")
        subscribeTypingEvents()
    }

    /**
     * Resubscribes the organization and application events without calling emitOnline.
     */
    private fun onTypingReconnected(socket: Socket) {
        socket.connect()
        subscribeTypingEvents()
        Logger.debug(TAG, "typing reconnected")
    }

    /**
     * Only removeChat is handled: it builds an NChatData carrying just the id and reports it as a
     * deleted chat. Any other event name falls through the when and is ignored.
     */
    fun handleChatEvent(event: String, id: Int) {
        when (event) {
            "removeChat" -> {
                val chat = NChatData(id = id)
                dispatch { it.onChatDeleted(chat) }
            }
        }
    }

    /**
     * Called back by the throttler. The relay goes through dispatch, so listener changes made
     * inside onMessagesRead are deferred like any others.
     */
    override fun onMessagesRead(id: Int, ids: List<Int>) {
        dispatch { it.onMessagesRead(id, ids) }
    }

    /**
     * Common entry for all server events: it takes the first argument, logs it, optionally filters
     * it by a required key and passes JSON text to onJson. Subclasses only decode that text with
     * Gson and dispatch.
     */
    private abstract inner class JsonEventListener(
        private val eventName: String?,
        private val jsonKey: String?
    ) : Emitter.Listener {

        override fun call(vararg args: Any?) {
            // Socket.IO can call a handler with no arguments; such a call is logged and dropped.
            if (args.isEmpty()) {
                Logger.debug(TAG, "$eventName: can't retrieve message")
                return
            }
            // Relies on toString of the first argument producing JSON text, as it does for
            // org.json objects.
            val source = args[0].toString()
            Logger.debug(TAG, "$eventName: $source")
            // With a key, the payload must parse as a JSON object or Gson throws, and the whole
            // object is passed on, not the value under the key. Example: {"user":{...}} goes
            // through unchanged, while {"other":1} yields null and nothing is delivered.
            val json = if (jsonKey != null) {
                val jsonObject = JsonParser.parseString(source).asJsonObject
                if (jsonObject.has(jsonKey)) jsonObject.toString() else null
            } else {
                source
            }
            onJson(json ?: return)
        }

        abstract fun onJson(json: String)
    }

    /**
     * The chat-enabled and team-online events share the SSettings payload type and differ only in
     * the callback they reach.
     */
    private inner class ChatEnabledListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val isChatEnabledData = gson.fromJson<SSettings>(
                json,
                object : TypeToken<SSettings>() {}.type
            )
            dispatch { it.onChatEnabledChanged(isChatEnabledData) }
        }
    }

    private inner class TeamOnlineListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val isTeamOnlineData = gson.fromJson<SSettings>(
                json,
                object : TypeToken<SSettings>() {}.type
            )
            dispatch { it.onTeamOnlineChanged(isTeamOnlineData) }
        }
    }

    /**
     * Decodes an application settings payload and reports it through onApplicationSettingsChanged.
     */
    private inner class ApplicationSettingsListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val isTeamOnlineData = gson.fromJson<SApplicationSettings>(
                json,
                object : TypeToken<SApplicationSettings>() {}.type
            )
            dispatch { it.onApplicationSettingsChanged(isTeamOnlineData) }
        }
    }

    /**
     * Unwraps the user field of the decoded SocketTyping; a payload whose user decodes to null
     * reaches no listener.
     */
    private inner class TypingListener(
        eventName: String?,
        jsonKey: String?
    ) : JsonEventListener(eventName, jsonKey) {
        override fun onJson(json: String) {
            val typingItem = gson.fromJson<SocketTyping>(
                json,
                object : TypeToken<SocketTyping>() {}.type
            ).user
            typingItem?.let { t -> dispatch { it.onTyping(t) } }
        }
    }

    /**
     * Each listener from here on has the same shape: it decodes into one model through a TypeToken
     * and dispatches to one callback.
     */
    private inner class UnreadMessagesCountListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val unreadMessagesCountSocket = gson.fromJson<SUnreadMessagesCount>(
                json,
                object : TypeToken<SUnreadMessagesCount>() {}.type
            )
            dispatch { it.onUnreadMessagesCount(unreadMessagesCountSocket) }
        }
    }

    /**
     * Broadcast chat changes share onChatChanged with ChatChangedListener.
     */
    private inner class BroadcastChatChangedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val chatChangedSocket = gson.fromJson<SChatChanged>(
                json,
                object : TypeToken<SChatChanged>() {}.type
            )
            dispatch { it.onChatChanged(chatChangedSocket) }
        }
    }

    /**
     * Broadcast chat additions share onChatAdded with ChatAddedListener.
     */
    private inner class BroadcastChatAddedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val chat = gson.fromJson<NChatData>(
                json,
                object : TypeToken<NChatData>() {}.type
            )
            dispatch { it.onChatAdded(chat) }
        }
    }

    private inner class BroadcastChatDeletedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            gson.fromJson<NChatData>(
                json,
                object : TypeToken<NChatData>() {}.type
            )
        }
    }

    private inner class UserChangedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val userChangedData = gson.fromJson<SUserChanged>(
                json,
                object : TypeToken<SUserChanged>() {}.type
            )
            dispatch { it.onUserChanged(userChangedData) }
        }
    }

    private inner class UnreadChatsCountListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val unreadChatsCountSocket = gson.fromJson<SUnreadChatsCount>(
                json,
                object : TypeToken<SUnreadChatsCount>() {}.type
            )
            dispatch { it.onUnreadChatsCount(unreadChatsCountSocket) }
        }
    }

    private inner class MessageAddedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val message = gson.fromJson<NMessage>(
                json,
                object : TypeToken<NMessage>() {}.type
            )
            dispatch { it.onMessageAdded(message) }
        }
    }

    private inner class MessageChangedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val message = gson.fromJson<MessageSocketEdit>(
                json,
                object : TypeToken<MessageSocketEdit>() {}.type
            )
            // Read changes are not reported as onMessageChanged. They go to throttler by chat and
            // message id, which reports back through onMessagesRead. An edit of a read message is
            // a change.
            if (message.isRead && !message.isEdited) {
                throttler.schedule(message.chat, message.id)
            } else {
                // An unread change, edited or not, always takes this branch.
                dispatch { it.onMessageChanged(message) }
            }
        }
    }

    private inner class MessageDeletedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val message = gson.fromJson<MessagesSocketDeleted>(
                json,
                object : TypeToken<MessagesSocketDeleted>() {}.type
            )
            dispatch { it.onMessagesDeleted(message) }
        }
    }

    private inner class ChatAddedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val chat = gson.fromJson<NChatData>(
                json,
                object : TypeToken<NChatData>() {}.type
            )
            dispatch { it.onChatAdded(chat) }
        }
    }

    private inner class ChatChangedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val chat = gson.fromJson<SChatChanged>(
                json,
                object : TypeToken<SChatChanged>() {}.type
            )
            dispatch { it.onChatChanged(chat) }
        }
    }

    /**
     * Personal chat deletions reach onChatDeleted, the same callback that handleChatEvent uses for
     * removeChat.
     */
    private inner class ChatDeletedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val chat = gson.fromJson<NChatData>(
                json,
                object : TypeToken<NChatData>() {}.type
            )
            dispatch { it.onChatDeleted(chat) }
        }
    }

    /**
     * Broadcast messages share onMessageAdded with MessageAddedListener.
     */
    private inner class BroadcastMessageAddedListener(
        eventName: String?
    ) : JsonEventListener(eventName, null) {
        override fun onJson(json: String) {
            val notification = gson.fromJson<NMessage>(
                json,
                object : TypeToken<NMessage>() {}.type
            )
            dispatch { it.onMessageAdded(notification) }
        }
    }

    /**
     * Every callback has an empty default body, so an implementation overrides only the events it
     * needs; registration is per class, as described at listeners.
     */
    interface SocketEventListener {
        fun onTyping(typingItem: NCustomer) {}
        fun onMessageAdded(message: NMessage) {}
        fun onMessageChanged(changed: MessageSocketEdit) {}
        fun onMessagesDeleted(deleted: MessagesSocketDeleted) {}
        /**
         * Reached only through the throttler path, never directly by a socket handler.
         */
        fun onMessagesRead(id: Int, messagesIds: List<Int>) {}
        fun onChatAdded(new: NChatData) {}
        fun onChatChanged(changed: SChatChanged) {}
        fun onChatDeleted(deleted: NChatData) {}
        fun onUnreadMessagesCount(data: SUnreadMessagesCount) {}
        fun onUnreadChatsCount(data: SUnreadChatsCount) {}
        fun onTeamOnlineChanged(settings: SSettings) {}
        fun onChatEnabledChanged(settings: SSettings) {}
        fun onUserChanged(userChangedData: SUserChanged) {}
        fun onApplicationSettingsChanged(message: SApplicationSettings) {}
    }

    companion object {
        private const val TAG = "HCSocketRepository"
    }
}
