/*
 * Declares the session storage contract used by chat code. clearLastChat is the only method with a
 * default body, and it writes null through setLastChat. resetAll defaults to a partial reset.
 */
package app.chat.storage

import com.synevik.library.core.models.user.HCUser

interface UserSessionStore {

    fun setUserId(userId: Int?)

    fun getUserId(): Int?

    fun setUserModelId(userModelId: String?)

    fun clearUserModelId()

    fun getUserModelId(): String?

    fun setDeviceId(userId: Int)

    fun getDeviceId(): Int

    fun getDeviceIdWithLiveInfo(): Pair<Int, Boolean>

    fun getUser(): HCUser?

    fun setUser(user: HCUser?)

    fun setLastChatBroadcast(value: Boolean)

    fun isLastChatBroadcast(): Boolean

    fun setChatScreen(chatScreen: String?)

    fun getChatScreen(): String?

    fun setLastChat(lastChat: Int?)

    /**
     * Relies on the implementation treating null as "no last chat".
     */
    fun clearLastChat() = setLastChat(null)

    fun getLastChat(): Int?

    fun resetAll(clearAll: Boolean = false)
}
