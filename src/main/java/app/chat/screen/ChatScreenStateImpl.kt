/*
 * Keeps chat screen state in memory as two message lists, an agent map and plain flags.
 * getVisibleMessages picks one list based on header visibility and returns it only while the
 * matching sync flag is set. The setters replace list contents in place.
 */
package app.chat.screen

import chat.Agent
import com.synevik.library.repository.models.remote.application.dorveno.GdprModel
import com.synevik.library.ui.screens.main.MainViewModel
import ui.form.FormField

internal class ChatScreenStateImpl : ChatScreenState {

  private val chatMessages = mutableListOf<FormField>()
  private val offlineMessages = mutableListOf<FormField>()
  private val agents = mutableMapOf<Int, Agent>()

  override var isHeaderVisible: Boolean = true
  override var isInputEnabled: Boolean = true
  override var isSending: Boolean = false
  override var isLoadingMore: Boolean = false
  override var isRefreshing: Boolean = false
  override var isMuted: Boolean = false

  override var screenMode: MainViewModel.HomeScreenMode = MainViewModel.HomeScreenMode.CHAT_ONLY
  override var gdprModel: GdprModel? = null
  override var title: String = ""

  private var syncing = false
  private var pendingSync = false

  override fun setSyncing(syncing: Boolean) {
    this.syncing = syncing
  }

  override fun setPendingSync(pendingSync: Boolean) {
    this.pendingSync = pendingSync
  }

  override fun setChatMessages(data: List<FormField>) {
    chatMessages.clear()
    chatMessages.addAll(data)
  }

  override fun putAgents(agents: Map<Int, Agent>) {
    // Merges the given agents: an existing id is overwritten, and agents are never removed.
    this.agents.putAll(agents)
  }

  override fun getAgent(agentId: Int): Agent? {
    return agents[agentId]
  }

  /**
   * Returns a copy. By contrast, getVisibleMessages and the message getters return the live
   * backing lists, which later setters and clears change.
   */
  override fun getAgents(): List<Agent> {
    return agents.values.toList()
  }

  override fun setOfflineMessages(data: List<FormField>) {
    offlineMessages.clear()
    offlineMessages.addAll(data)
  }

  override fun clearChatMessages() {
    chatMessages.clear()
  }

  override fun clearOfflineMessages() {
    offlineMessages.clear()
  }

  override fun getVisibleMessages(): List<FormField> {
    // For example, with the header visible and syncing false, this returns an empty list even when
    // chat messages are stored. With the header hidden, offline messages are returned only when
    // pendingSync is true.
    return if (isHeaderVisible) {
      if (syncing.not()) return emptyList()
      chatMessages
    } else {
      if (pendingSync.not()) return emptyList()
      offlineMessages
    }
  }

  /**
   * Clears only the two loading flags and leaves isSending unchanged.
   */
  override fun resetLoading() {
    isLoadingMore = false
    isRefreshing = false
  }

  fun getChatMessages(): List<FormField> = chatMessages

  fun getOfflineMessages(): List<FormField> = offlineMessages

  fun isSyncing() = syncing

  fun isPendingSync() = pendingSync
}
