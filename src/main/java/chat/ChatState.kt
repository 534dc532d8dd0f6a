package chat

import app.chat.message.Message

open class ChatState(
        var chatId: Int = 0,
        var timestamp: Long = 0L,
        var agentId: Int? = null,
        reserved1: Long = 0L,
        reserved2: Long = 0L,
        reserved3: Long = 0L,
        var lastMessage: Message? = null,
        val customer: Agent = Agent(),
        var departmentId: Int? = null,
        private val payload: Any? = Any(),
        private val meta: Any? = Any(),
        private val extra: Any? = Any(),
        reserved4: Long? = null,
        val priority: Int? = null,
        val active: Boolean = false,
        val communicatedAgents: MutableSet<Int> = mutableSetOf(),
        var message: String? = null,
        var unreadCount: Int = -1,
        var visible: Boolean = false,
        val pinned: Boolean = false,
        var archived: Boolean = false,
        var muted: Boolean = false,
        reserved5: Int? = null,
        reserved6: Int? = null,
        reserved7: List<ChatTag>? = null,
) {
    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is ChatState) {
            false
        } else {
            this.customer == other.customer
                    && this.unreadCount == other.unreadCount
                    && this.active == other.active
                    && this.lastMessage == other.lastMessage
                    && this.agentId == other.departmentId
                    && this.timestamp == other.timestamp
        }
    }

    /**
     * Merges a newer snapshot into this instance and returns it. A field is overwritten only when
     * the incoming value is set.
     */
    fun update(chat: ChatState): ChatState {
        if (chat.agentId != null) {
            this.agentId = chat.agentId
            // Visibility is copied only together with a non-null agent.
            this.visible = chat.visible
        }
        // Replaced wholesale, even by an empty set.
        this.communicatedAgents.clear()
        this.communicatedAgents.addAll(chat.communicatedAgents)
        chat.departmentId?.let {
            this.departmentId = it
        }

        // A zero timestamp and a negative unread count both mean not provided.
        if (chat.timestamp > 0L) {
            this.timestamp = chat.timestamp
        }

        if (chat.unreadCount >= 0) {
            this.unreadCount = chat.unreadCount
        }

        // Order matters: archiving zeroes the count, then muting bumps a zero count to 1. Archived
        // and muted together give 1.
        if (chat.archived)
            this.unreadCount = 0

        if (chat.muted && this.unreadCount == 0)
            this.unreadCount++

        chat.lastMessage?.let {
            this.lastMessage = Message(it)
        }
        return this
    }
}
