/*
 * Gives one entry point over the remote support API, the socket and several local stores: domain,
 * auth, user session, settings, Room database and an in-memory chat screen state. Most methods
 * either forward to one of these or fetch remote data and map it into app models. Several public
 * flags are plain views of memoryRepository or settingsRepository fields, written by
 * loadApplicationData, setApplicationsSettings, updateUser and the setters. Call order matters:
 * saveInitData stores the registration and domain that later loads and socket subscriptions read,
 * and updateUser stores the ids that isCustomerInitialized checks.
 */
package com.synevik.library.repository

import kotlinx.coroutines.CoroutineScope
import androidx.lifecycle.LiveData
import support.api.SupportApiService
import auth.AuthStorage
import chat.Agent
import chat.ChatState
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.core.options.HCOptions
import com.synevik.library.repository.models.local.InitModel
import com.synevik.library.repository.models.mappers.articles.KbArticleMapper
import com.synevik.library.repository.models.mappers.articles.rating.DRatingHistoryMapper
import com.synevik.library.repository.models.mappers.categories.KbCategoriesListMapper
import com.synevik.library.repository.models.mappers.categories.KbCategoryMapper
import com.synevik.library.repository.models.mappers.chat.NChatDataListToChatItemsListMapper
import com.synevik.library.repository.models.mappers.chat.NChatDataToChatInfoMapper
import com.synevik.library.repository.models.mappers.departments.DepartmentItemsListMapper
import com.synevik.library.repository.models.mappers.messages.NMessageListToMessageItemsListMapper
import com.synevik.library.repository.models.mappers.dorveno.DorveNoDataListMapper
import com.synevik.library.repository.models.mappers.search.KbSearchMapper
import com.synevik.library.repository.models.mappers.user_model.NApplicationAgentToHcUserModelMapper
import com.synevik.library.repository.models.remote.application.GetApplicationResponse
import com.synevik.library.repository.models.remote.application.dorveno.GdprModel
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatData
import com.synevik.library.repository.models.remote.chats.chat_list_item.NChatResponse
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.remote.departments.NDepartmentsData
import com.synevik.library.repository.models.remote.device.new_api.NDeviceIncluded
import com.synevik.library.repository.models.remote.device.new_api.NDeviceResponse
import com.synevik.library.repository.models.remote.knowledge_base.article.NArticlePreview
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticle
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategory
import com.synevik.library.repository.models.remote.knowledge_base.rating.NRatingResponse
import com.synevik.library.repository.models.remote.knowledge_base.search.NKbSearchResponse
import com.synevik.library.repository.models.remote.messages.NMessagesResponse
import com.synevik.library.repository.models.socket.new_api.application.SApplicationSettings
import com.synevik.library.ui.screens.main.MainViewModel
import data.repository.RoomDataSource
import app.domain.DomainStore
import app.draft.DDraftMessage
import drafts.DraftRepository
import ui.form.FormField
import app.kb.models.Article
import app.kb.models.Category
import app.kb.models.ContentItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.log.Logger
import app.chat.message.Message
import app.chat.message.MessagePage
import app.model.LabeledCode
import rating.DRatingHistory
import app.chat.screen.ChatScreenState
import app.chat.storage.UserSessionStore
import app.settings.ConfigLoader
import socket.SocketRepository
import storage.AdvancedSettingsRepository
import storage.SecureStore

class Repository internal constructor(
    internal val remoteRepository: SupportApiService,
    val domainRepository: DomainStore,
    val secureRepository: AuthStorage,
    val customerRepository: UserSessionStore,
    val settingsRepository: SecureStore,
    val storageRepository: RoomDataSource,
    val advancedSettingsRepository: AdvancedSettingsRepository,
    val socketRepository: SocketRepository,
    val memoryRepository: ChatScreenState,
) : DraftRepository {

    companion object {
        const val TAG = "HCRepository"
    }

    /**
     * Clears credentials and session data only when a domain is stored, then clears the in-memory
     * chat messages in every case. logout() runs it through withContext(Dispatchers.Default,
     * logout).
     */
    private val logout: suspend CoroutineScope.() -> Unit = {
        domainRepository.getDomain()?.run {
            secureRepository.clearUser(this)
            customerRepository.resetAll()
        }
        memoryRepository.clearChatMessages()
    }

    private val reset: suspend CoroutineScope.() -> Unit = {}

    /**
     * A non-null ConfigLoader.allowBranding overrides the branding setting stored from the server,
     * so writes to brandingEnabled have no effect while it is set.
     */
    val isBrandingEnabled: Boolean
        get() = ConfigLoader.allowBranding ?: settingsRepository.brandingEnabled

    val isAttachmentsEnabled: Boolean
        get() = settingsRepository.attachmentsEnabled

    val isRequestRatingEnabled: Boolean
        get() = settingsRepository.ratingRequestEnabled

    /**
     * Reads memoryRepository.isInputEnabled, which setChatVisibility writes.
     */
    val isChatVisible: Boolean
        get() = memoryRepository.isInputEnabled

    /**
     * Reads memoryRepository.isHeaderVisible, which setOrganizationOnline writes. loadDepartments
     * and getDorveNoData use it to choose between online and offline data.
     */
    val isOrganizationOnline: Boolean
        get() = memoryRepository.isHeaderVisible

    /**
     * Reads memoryRepository.isSending, which is filled from the application's waiting-message
     * setting.
     */
    val isWaitingMessageVisible: Boolean
        get() = memoryRepository.isSending

    /**
     * Reads memoryRepository.isRefreshing, which updateUser and setUserBlocked set from the user's
     * blocked flag.
     */
    val isCustomerBlocked: Boolean
        get() = memoryRepository.isRefreshing

    /**
     * Reads memoryRepository.isMuted. setApplicationsSettings stores the inverse of
     * endChatDisabled here.
     */
    val isEndChatEnabled: Boolean
        get() = memoryRepository.isMuted

    /**
     * loadApplicationData replaces this only while at least one pre-chat form is enabled, so it
     * can still hold a model from an earlier load.
     */
    val gdprModel: GdprModel?
        get() = memoryRepository.gdprModel



    /**
     * Only a negative device id stops the ping. isCustomerInitialized, by contrast, tests for
     * exactly -1 and also requires a user id.
     */
    suspend fun startOnlinePing() {
        if (customerRepository.getDeviceId() < 0) {
            return
            // Can't send ping if the customer is not registered
        }

        remoteRepository.pingOnline()
    }


    /**
     * Runs the request on Dispatchers.IO. The response is not returned to the caller.
     */
    suspend fun getSeverTime() {
        withContext(Dispatchers.IO) {
            remoteRepository.getServerTime()
        }
    }

    suspend fun getUnreadChatsCount(): Int? {
        return remoteRepository.getUnreadChatsCount()
    }

    /**
     * Disconnects the socket first, then sends the remote logout. Local cleanup sits in finally,
     * so it happens whether the request succeeds, fails or is skipped.
     */
    suspend fun logout() {
        disconnectFromSocket()

        try {
            // The remote logout is skipped when the stored domain is null or blank.
            if (!domainRepository.getDomain().isNullOrBlank()) {
                remoteRepository.logout()
            }
        } catch (ex: Exception) {
            // Errors of the logout request are ignored
        } finally {
            // The database is cleared before the logout lambda clears credentials, session data
            // and chat messages.
            withContext(Dispatchers.Default) {
                // Clear the local database
                storageRepository.logout()
            }
            withContext(Dispatchers.Default, logout)
        }
    }

    /**
     * Sends the event together with the stored device id and returns the string the service
     * returns.
     */
    suspend fun sendCustomerEvent(eventName: String, data: Map<String, Any?>? = null): String? {
        return remoteRepository.trackCustomerEvent(customerRepository.getDeviceId(), eventName, data)
    }

    suspend fun rateChat(chatId: Int, rating: Int) {
        remoteRepository.updateChatRating(chatId, rating)
    }

    suspend fun endChat(chatId: Int) {
        remoteRepository.closeChat(chatId)
    }

    /**
     * Returns an empty list without any request when no registration is stored.
     */
    suspend fun loadDepartments(): List<LabeledCode> {
        val organizationId = secureRepository.getRegistration()?.id ?: return emptyList()
        val list: NDepartmentsData = remoteRepository.loadDepartments(organizationId)

        val mapper = DepartmentItemsListMapper()

        // When the organization is offline, the offline department list is mapped; otherwise the
        // online list is used.
        return if (!isOrganizationOnline) {
            mapper.map(list.offline)
        } else {
            mapper.map(list.online)
        }
    }

    /**
     * Registers or updates the device for a user and stores the result. A user id can only be set
     * when none is stored, or resent unchanged; a different id throws IllegalStateException.
     * Example: with a blank stored id and new id "u1", credentials are cleared, "u1" is stored,
     * and registerDevice runs if the customer is not initialized.
     */
    suspend fun updateUser(data: NDeviceOut, force: Boolean): HCUser? {
        // Takes the customer from the "customers" entry in the response's included list. The
        // device id always comes from the response data, even when no customer is found.
        fun onDeviceResponseSuccess(deviceReq: NDeviceResponse): HCUser? {
            val includedCustomerData: NDeviceIncluded? =
                deviceReq.included.find { it.type == "customers" }

            // Mutates the attributes object so that its serverId holds the included entry's id.
            val userData: HCUser? = includedCustomerData?.attributes?.apply {
                serverId = includedCustomerData.idInt
            }

            // A missing customer is only logged; the null user is still stored below.
            if (userData == null) {
                Logger.logError("HCLog", "Can't update user. The userData is null")
            }

            customerRepository.setUser(userData)
            customerRepository.setUserModelId(userData?.userId)
            customerRepository.setDeviceId(deviceReq.data.id)
            // The user id is written only once, so a later response never overwrites it.
            if (customerRepository.getUserId() == null) {
                customerRepository.setUserId(includedCustomerData?.idInt)
            }
            val customerId = customerRepository.getUserId()
            if (customerId != null) {
                storageRepository.setCurrentPage(customerId)
            }

            // A null user counts as not blocked.
            memoryRepository.isRefreshing = userData?.blocked == true
            return userData
        }

        val userId = data.getUserId()
        val currentUserId = customerRepository.getUserModelId()

        when {
            // On a first user, stored credentials are cleared before the new id is recorded.
            currentUserId.isNullOrBlank() -> {
                secureRepository.clearCurrentUser()
                customerRepository.setUserModelId(userId)
            }
            currentUserId == userId -> {
                // User credentials can be updated!
            }
            else -> error("Forbidden to update the user_id field. Call logout first")
        }

        val customerData: NDeviceResponse = try {
            // An update needs an initialized customer. With force set, or with no initialized
            // customer, the device is registered afresh.
            if (isCustomerInitialized && !force) {
                remoteRepository.updateUser(customerRepository.getDeviceId(), data)
            } else {
                remoteRepository.registerDevice(data)
            }
        } catch (ex: Exception) {
            // Clearing the model id lets the next call pass the id check above with any user id.
            customerRepository.clearUserModelId()
            // Exceptions that carry a message are rethrown unchanged. Those without a message
            // become an IllegalStateException that names the data.
            if (ex.message != null) throw ex else error("Can't update user: $data")
        }
        return onDeviceResponseSuccess(customerData)
    }

    /**
     * Throws IllegalStateException when no registration is stored. Otherwise it copies the
     * application's settings into settingsRepository and memoryRepository.
     */
    suspend fun loadApplicationData() {
        val applicationId = secureRepository.getRegistration()?.id
            ?: error("Application id not found")

        val data: GetApplicationResponse = remoteRepository.getApplication(applicationId)

        val applicationAgentCodeToUserModelMapper = NApplicationAgentToHcUserModelMapper()
        // Maps agents by id. The map is null when the response has no agents, and then the stored
        // agents are kept.
        val agentsMap = data.agents?.agentsData?.values?.associate { applicationAgent ->
            applicationAgent.id to applicationAgentCodeToUserModelMapper.map(applicationAgent)
        }

        // Save other settings:
        settingsRepository.brandingEnabled = data.isBrandingEnabled()
        settingsRepository.attachmentsEnabled = data.isAttachmentsEnabled()
        settingsRepository.ratingRequestEnabled = data.isRatingRequestEnabled()
        memoryRepository.isSending = data.isWaitingMessageEnabled()
        memoryRepository.isMuted = data.isEndChatEnabled()

        // Save pre-chat data and gdpr models:
        val dorveNoDataListMapper = DorveNoDataListMapper()
        // The result of the false call is the one that feeds the offline message list.
        val dorveNoSettings = data.getCurrentDorveNoSettings(true)
        val offlineDorveNoSettings = data.getCurrentDorveNoSettings(false)
        // A disabled form clears its list, so fields from an earlier load are not kept.
        if (!dorveNoSettings.isEnabled) {
            memoryRepository.clearChatMessages()
        } else {
            memoryRepository.setChatMessages(dorveNoDataListMapper.map(dorveNoSettings.settings))
        }
        if (!offlineDorveNoSettings.isEnabled) {
            memoryRepository.clearOfflineMessages()
        } else {
            memoryRepository.setOfflineMessages(dorveNoDataListMapper.map(offlineDorveNoSettings.settings))
        }

        // When both forms are disabled, the previous GDPR model stays in place.
        if (dorveNoSettings.isEnabled || offlineDorveNoSettings.isEnabled) {
            memoryRepository.gdprModel = data.getGdprModel()
        }

        memoryRepository.setSyncing(dorveNoSettings.isEnabled)
        memoryRepository.setPendingSync(offlineDorveNoSettings.isEnabled)


        // A ConfigLoader chat view type other than -1 overrides the server's chat type and default
        // tab.
        val hcMainScreenViewType = if (ConfigLoader.chatViewType != -1) {
            MainViewModel.HomeScreenMode.of(ConfigLoader.chatViewType, ConfigLoader.defaultViewType)
        } else {
            MainViewModel.HomeScreenMode.of(data.chatType, data.defaultChatTab)
        }

        memoryRepository.screenMode = hcMainScreenViewType
        // Missing online and visibility flags default to true.
        setOrganizationOnline(data.isTeamOnline ?: true)
        setChatVisibility(data.isChatVisible ?: true)
        if (agentsMap != null) {
            memoryRepository.putAgents(agentsMap)
        }

        settingsRepository.appAttributes = data.applicationData?.attributes
        // The title is an empty string when the application has no display name.
        memoryRepository.title = data.applicationData?.attributes?.displayName.orEmpty()
    }


    /**
     * Requests page 0 with size 1 only to learn whether any chat exists. For an uninitialized
     * customer it returns at once and leaves the stored flag unchanged.
     */
    suspend fun checkCustomerHaveChats() {
        if (!isCustomerInitialized) return

        val chatPage: List<ChatState> = getChatsPage(page = 0, pageSize = 1)
        setCustomerHaveChats(chatPage.isNotEmpty())
    }

    /**
     * The offset is page * pageSize; for example, page 2 with size 100 gives offset 200.
     */
    suspend fun getChatsPage(
        page: Int,
        pageSize: Int = 100,
        assignee: Int = -1,
        searchQuery: String? = null,
        orderBy: String = "unread"
    ): List<ChatState> {
        val query = hashMapOf<String, Any>(
            "limit" to pageSize,
            "offset" to page * pageSize,
            "orderBy" to orderBy
        )

        // A blank search query, or an assignee of 0 or less (the default is -1), is left out of
        // the query.
        if (!searchQuery.isNullOrBlank()) {
            query += "searchQuery" to searchQuery
        }

        if (assignee > 0) {
            query += "assignee" to assignee
        }

        val data: List<NChatData> = remoteRepository.searchChats(query)

        val customerChatListMapper = NChatDataListToChatItemsListMapper(this)

        return customerChatListMapper.mapToChatItems(data)
    }

    fun getAgent(id: Int): Agent? {
        return memoryRepository.getAgent(id)
    }

    /**
     * The broadcast flag is passed straight through as the second argument.
     */
    suspend fun setChatReadState(chatId: Int, broadcastChat: Boolean) {
        if (broadcastChat) {
            remoteRepository.setChatRead(chatId, true)
        } else {
            remoteRepository.setChatRead(chatId, false)
        }
    }

    suspend fun setManualMessageClicked(broadcastId: Int) {
        remoteRepository.setManualMessageClicked(broadcastId)
    }

    suspend fun setAutoMessageClicked(broadcastId: Int) {
        remoteRepository.setAutoMessageClicked(broadcastId)
    }

    suspend fun setManualMessageReplied(broadcastId: Int) {
        remoteRepository.setManualMessageReplied(broadcastId)
    }

    suspend fun setAutoMessageReplied(broadcastId: Int) {
        remoteRepository.setAutoMessageReplied(broadcastId)
    }

    suspend fun setManualMessageOpened(broadcastId: Int) {
        remoteRepository.openManualMessage(broadcastId)
    }

    suspend fun setAutoMessageOpened(broadcastId: Int) {
        remoteRepository.openAutoMessage(broadcastId)
    }

    /**
     * Broadcast chats come from a separate call, but both responses go through the same mapper.
     */
    suspend fun loadChat(chatId: Int, broadcastChat: Boolean): ChatState {
        val info: NChatResponse = if (broadcastChat) {
            remoteRepository.getBroadcastChat(chatId)
        } else {
            remoteRepository.getChat(chatId)
        }

        val customerChatInfoMapper = NChatDataToChatInfoMapper(this)
        val chatInfo: ChatState = customerChatInfoMapper.mapToChatInfo(info.data)
        return chatInfo
    }

    /**
     * [page] The page number, the offset is page * pageSize
     */
    suspend fun loadMessagesPage(
        chatId: Int,
        pageSize: Int = 100,
        page: Int,
        lastMessageId: Long?,
        isBroadcastChat: Boolean
    ): MessagePage {
        // With a lastMessageId, only "before" is sent and page and pageSize are ignored. Without
        // one, for example page 1 with size 100 sends limit 100 and offset 100.
        val query = hashMapOf<String, Any>().also {
            if (lastMessageId == null) {
                it += "limit" to pageSize
                it += "offset" to page * pageSize
            } else {
                it += "before" to lastMessageId
            }
        }

        val rawMessagePage: NMessagesResponse = if (isBroadcastChat) {
            remoteRepository.getBroadcastChatMessages(chatId, query)
        } else {
            remoteRepository.getChatMessages(chatId, query)
        }

        val customerMessageMapper = NMessageListToMessageItemsListMapper()

        val messagePage = customerMessageMapper.mapMessages(
            messages = rawMessagePage.data
        )

        return messagePage
    }

    /**
     * True only when a user id is stored and the device id is not -1. updateUser uses it to choose
     * between update and register, and checkCustomerHaveChats uses it as a gate.
     */
    val isCustomerInitialized: Boolean
        get() = customerRepository.getUserId() != null && customerRepository.getDeviceId() != -1

    val agentsList: List<Agent>
        get() {
            val agentsList = memoryRepository.getAgents()
            return agentsList
        }

    /**
     * Wraps the stored user as an Agent; null when no user is stored.
     */
    val myself: Agent?
        get() = customerRepository.getUser()?.let { Agent(it) }

    /**
     * Does nothing without a stored user. Otherwise it stores the changed user and mirrors the
     * flag into isCustomerBlocked.
     */
    fun setUserBlocked(isBlocked: Boolean) {
        val user = customerRepository.getUser() ?: return
        user.blocked = isBlocked
        customerRepository.setUser(user)
        memoryRepository.isRefreshing = isBlocked
    }

    /**
     * The domain may be null, and -1 is passed as the organization id when no registration is
     * stored.
     */
    fun subscribeOrganizationSocket() {
        val domain = domainRepository.getDomain()
        val organizationId = secureRepository.getRegistration()?.id ?: -1
        socketRepository.configure(domain, organizationId)
    }

    /**
     * The secret and user id are set before initialize() is called. -1 is passed when no customer
     * id is stored.
     */
    fun subscribeSocket() {
        val secret = secureRepository.getToken()?.token
        val customerId = customerRepository.getUserId() ?: -1
        socketRepository.setSecret(secret)
        socketRepository.setUserId(customerId)
        socketRepository.initialize()
    }

    fun disconnectFromSocket() {
        socketRepository.disconnect()
    }

    /**
     * Falls back to HCOptions.createDefault() when no options are saved; that default is not
     * stored.
     */
    fun getOptions(): HCOptions {
        return settingsRepository.options ?: HCOptions.createDefault()
    }

    fun getCurrentCustomerId(): Int? {
        return customerRepository.getUserId()
    }

    val supportTeamName: String
        get() = memoryRepository.title

    fun saveLastScreenTag(tag: String) {
        customerRepository.setChatScreen(tag)
    }

    fun getLastScreenTag(): String? {
        return customerRepository.getChatScreen()
    }

    /**
     * getLastChatId and isLastChatIsBroadcast read these two values back.
     */
    fun saveLastChatId(chatId: Int, isBroadcastChat: Boolean) {
        customerRepository.setLastChat(chatId)
        customerRepository.setLastChatBroadcast(isBroadcastChat)
    }

    fun getLastChatId(): Int? {
        return customerRepository.getLastChat()
    }

    fun isLastChatIsBroadcast(): Boolean {
        return customerRepository.isLastChatBroadcast()
    }

    /**
     * Merges the stored pre-chat fields with those from the options. distinctBy keeps the first
     * field per key, so stored fields win; for example, if both have "email", the stored one
     * stays.
     */
    fun getDorveNoData(): List<FormField> {
        val dorveNoData: List<FormField> = memoryRepository.getVisibleMessages()
        val options: List<FormField> = getOptions().dorveNoFormSettings
            ?.data
            ?.toList() ?: emptyList()
        val all: List<FormField> = dorveNoData + options
        val dataMap = all.distinctBy { it.key }.toMutableList()

        gdprModel?.let { model ->
            // Add gdpr model if it's enabled
            if (model.getEnabledState(isOrganizationOnline)) {

                // The required checkbox carries the model's url as its value. It is added after
                // deduplication, so no key match can remove it.
                dataMap.add(
                    FormField(
                        type = FormField.FieldType.GDPR_CHECKBOX,
                        required = true
                    ).apply { value = model.url }
                )
            }
        }

        return dataMap
    }

    /**
     * Keeps only title and picker fields, and leaves out the option fields and GDPR checkbox that
     * getDorveNoData adds.
     */
    fun getDorveNoDataForDepartments(): List<FormField> {
        val dorveNoData: List<FormField> = memoryRepository.getVisibleMessages()

        return dorveNoData.filter { it.type.isTitleOrPicker }
    }

    /**
     * Return the list of parameters which are mentioned in the chat (pre-chat) form
     *  but empty in the user account
     */
    val unfilledRequiredUserDataParameters: List<FormField>
        get() {
            // Starts from the input-like fields of the full form. Without a stored user or
            // attribute map, every such field is returned.
            val chatParams: List<FormField> = getDorveNoData().filter { it.type.isInputLike }

            val user: HCUser = customerRepository.getUser()
                ?: return chatParams
            val attributes: Map<String, Any?> = user.attributesMap
                ?: return chatParams
            // Custom data values are added on top of the user attributes
            val userParams: Map<String, Any?> = user.customData?.let { attributes + it } ?: attributes

            // A field stays only when it is required and its merged value is missing or blank
            // after toString. For example, a required "name" with an empty attribute is kept,
            // while one with "x" is dropped.
            return chatParams.filter { userParams[it.key]?.toString().isNullOrBlank() && it.isRequired }
        }

    fun getUser(): HCUser? {
        return customerRepository.getUser()
    }

    /**
     * An identical registration returns early and keeps all state. Otherwise settings, session and
     * the previous organization's user are cleared before the new registration and domain are
     * saved.
     */
    suspend fun saveInitData(initModel: InitModel) {
        val previousRegistration: InitModel? = secureRepository.getRegistration()
        if (previousRegistration == initModel) return

        if (previousRegistration != initModel) {
            settingsRepository.clear()
            customerRepository.resetAll(true)

            // The previous organization is null when nothing was registered before.
            secureRepository.clearUser(previousRegistration?.organization)
        }
        secureRepository.saveRegistration(initModel)

        domainRepository.saveDomain(initModel.organization)
    }

    fun getInitData(): InitModel? {
        return secureRepository.getRegistration()
    }

    suspend fun saveOptions(opts: HCOptions?) {
        settingsRepository.options = opts
    }

    fun emitInnerEvent(event: String, chatId: Int = -1) {
        socketRepository.handleChatEvent(event, chatId)
    }

    fun clearLastChatId() {
        customerRepository.clearLastChat()
    }

    fun setOrganizationOnline(isOnline: Boolean) {
        memoryRepository.isHeaderVisible = isOnline
    }

    fun setChatVisibility(isVisible: Boolean) {
        memoryRepository.isInputEnabled = isVisible
    }

    /**
     * Reads memoryRepository.isLoadingMore, which setCustomerHaveChats and checkCustomerHaveChats
     * write.
     */
    fun isCustomerHasChats(): Boolean {
        return memoryRepository.isLoadingMore
    }

    fun setCustomerHaveChats(haveChats: Boolean) {
        memoryRepository.isLoadingMore = haveChats
    }

    /**
     * Applies only the non-null fields and leaves the others as they are. The disabled flags are
     * inverted; for example, brandingDisabled = true stores brandingEnabled = false.
     */
    fun setApplicationsSettings(settings: SApplicationSettings) {
        settings.run {
            displayName?.let {
                memoryRepository.title = it
            }

            allowFileAttachment?.let {
                settingsRepository.attachmentsEnabled = it
            }

            waitingMessage?.let {
                memoryRepository.isSending = it
            }

            // A non-null ConfigLoader.allowBranding still takes precedence in isBrandingEnabled.
            brandingDisabled?.let {
                settingsRepository.brandingEnabled = !it
            }

            endChatDisabled?.let {
                memoryRepository.isMuted = !it
            }
        }
    }

    suspend fun getKnowledgeBaseConfig() {
        remoteRepository.syncKbCategories()
    }

    //######## Knowledge base methods ############################################################

    suspend fun getKbCategories(): List<Category> {
        val data = remoteRepository.getKbCategories()
        val mapper = KbCategoriesListMapper()

        return mapper.mapCategories(data)
    }

    suspend fun getKbCategory(categoryId: Int): Category {
        val dto: NKbCategory = remoteRepository.getKbCategoryDetails(categoryId)
        val mapper = KbCategoryMapper()
        return mapper.mapCategory(dto)
    }

    /**
     * Adds the locally stored rating to the remote article; the rating is null when no local
     * record exists.
     */
    suspend fun getKbArticle(articleId: Int): Article {
        val dto: NKbArticle = remoteRepository.getKbArticle(articleId)
        val record: DRatingHistory? = storageRepository.loadRecord(articleId)
        val article: Article = KbArticleMapper().mapArticle(dto)
        article.rating = record?.rating
        return article
    }

    suspend fun getKbArticlePreview(articleId: Int): Message.Article {
        val dto: NArticlePreview = remoteRepository.getKbArticlePreview(articleId)
        return Message.Article(articleId, dto.title, dto.preview)
    }

    suspend fun searchKb(query: String): List<ContentItem> {
        val mapper = KbSearchMapper()
        val data: NKbSearchResponse = remoteRepository.searchKb(query)
        return mapper.map(data)
    }

    /**
     * Sends the new rating together with the previous value from countRows, which is -1 when that
     * returns null, then stores the returned history row. Any failure, remote or local, returns
     * false instead of throwing.
     */
    suspend fun rateArticle(articleId: Int, type: Int): Boolean {
        return try {
            val prevValue: Int = storageRepository.countRows(articleId) ?: -1
            val ratingDto: NRatingResponse = remoteRepository
                .rateKbArticle(articleId, type, prevValue)
            val mapper = DRatingHistoryMapper()
            storageRepository.insertRecord(mapper.mapRatingHistory(ratingDto.data))
            true
        } catch (ignored: Exception) {
            false
        }
    }

    val chatViewType: MainViewModel.HomeScreenMode
        get() = memoryRepository.screenMode

    /**
     * Returns null when no draft row is stored for the chat.
     */
    override suspend fun loadDraftMessage(chatId: Int): String? {
        val row = storageRepository.loadSummary(chatId)
        return row?.text
    }

    suspend fun saveDraftMessage(chatId: Int, text: String?) {
        storageRepository.updateLabel(chatId, text)
    }

    suspend fun removeDraftMessage(chatId: Int) {
        storageRepository.deleteRecord(chatId)
    }

    fun getDraftMessagesLiveData(): LiveData<DDraftMessage?> {
        return storageRepository.observeSummary()
    }
}
