/*
 * Declares the mutable state that a chat screen reads and writes: visibility, input and loading
 * flags, a title, a screen mode and GDPR data. It also covers chat and offline message lists gated
 * by sync flags, and agents looked up by integer id.
 */
package app.chat.screen

import chat.Agent
import com.synevik.library.repository.models.remote.application.dorveno.GdprModel
import com.synevik.library.ui.screens.main.MainViewModel
import ui.form.FormField

interface ChatScreenState {
  var isHeaderVisible: Boolean
  var isInputEnabled: Boolean
  var isSending: Boolean
  var isLoadingMore: Boolean
  var isRefreshing: Boolean
  var isMuted: Boolean
  var title: String
  var screenMode: MainViewModel.HomeScreenMode
  var gdprModel: GdprModel?

  fun setSyncing(syncing: Boolean)
  fun setPendingSync(pendingSync: Boolean)
  fun setChatMessages(data: List<FormField>)
  fun setOfflineMessages(data: List<FormField>)
  fun clearChatMessages()
  fun clearOfflineMessages()
  fun getVisibleMessages(): List<FormField>
  fun putAgents(agents: Map<Int, Agent>)
  fun getAgent(agentId: Int): Agent?
  fun getAgents(): List<Agent>
  fun resetLoading()
}
