package chat

import app.chat.message.Message

open class ChatState(
        var chatId: Int = 0,
        var timestamp: Long = 0L,
        var agentId: Int? = null,
        lastMessageDate: Long = 0L,
        dateToSort: Long = 0L,
        createdAt: Long = 0L,
        var lastMessage: Message? = null,
        val customer: Agent = Agent(),
        var departmentId: Int? = null,
        private val lastCustomerSubject: Any? = Any(),
        private val notes: Any? = Any(),
        private val closedBy: Any? = Any(),
        closedAt: Long? = null,
        val rating: Int? = null,
        val isOnline: Boolean = false,
        val communicatedAgents: MutableSet<Int> = mutableSetOf(),
        var message: String? = null,
        var unreadCount: Int = -1,
        var isEnded: Boolean = false,
        val isBroadcastChat: Boolean = false,
        var archived: Boolean = false,
        var muted: Boolean = false,
        status: Int? = null,
        applicationId: Int? = null,
        chatTags: List<ChatTag>? = null,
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
                    && this.isOnline == other.isOnline
                    && this.lastMessage == other.lastMessage
                    && this.agentId == other.agentId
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
            // The ended flag is copied only together with a non-null agent.
            this.isEnded = chat.isEnded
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
