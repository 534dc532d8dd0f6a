/*
 * Keeps the signed-in user's session in SharedPreferences: the user as Gson JSON, the user and
 * last-chat ids as ints, and the user model id, device id, chat screen and broadcast flag under
 * fixed keys. Int fields use -1 as "absent", and any negative value read back turns into null.
 * Every write is its own edit committed with apply(). setDeviceId also keeps a live-info flag that
 * marks whether the device id changed, and getDeviceIdWithLiveInfo returns the id and flag
 * together. resetAll either wipes the whole file or drops only the user-related keys.
 */
package app.chat.storage

import android.content.SharedPreferences
import com.google.gson.Gson
import com.synevik.library.core.models.user.HCUser

private const val USER_ID = "user_id"

private const val USER_MODEL_ID = "user_model_id"

private const val DEVICE_ID = "device_id"

/**
 * Flag key set by setDeviceId when the device id is new or changed, and read by
 * getDeviceIdWithLiveInfo.
 */
private const val LIVE_INFO = "device_id_live_info"

private const val USER = "user"

private const val CHAT_SCREEN = "chat_screen"

private const val LAST_CHAT = "last_chat"

private const val LAST_CHAT_BROADCAST = "last_chat_broadcast"


class SharedPrefsUserSessionStore(
        private val prefs: SharedPreferences,
        private val gson: Gson
) : UserSessionStore {

    /**
     * A missing key gives null; stored text is parsed back into HCUser with the same Gson instance
     * that wrote it.
     */
    override fun getUser(): HCUser? {
        val json = prefs.getString(USER, null)
        return if (json == null) {
            null
        } else {
            gson.fromJson(json, HCUser::class.java)
        }
    }

    override fun setUser(user: HCUser?) {
        // Passing null leaves any stored user in place, so resetAll is the only way to remove it.
        if (user != null) {
            prefs.edit().putString(USER, gson.toJson(user)).apply()
        }
    }

    /**
     * Null is stored as -1, and getUserId maps any negative value back to null, so a negative id
     * never round-trips.
     */
    override fun setUserId(userId: Int?) = prefs.edit().putInt(USER_ID, userId ?: -1).apply()

    override fun getUserId(): Int? = prefs.getInt(USER_ID, -1).let { if (it < 0) null else it }

    override fun setUserModelId(userModelId: String?) {
        // Blank text such as "  " counts as null, so the key is removed rather than stored empty.
        val normalizedUserModelId = userModelId?.takeIf { it.isNotBlank() }
        if (normalizedUserModelId != null) {
            prefs.edit().putString(USER_MODEL_ID, normalizedUserModelId).apply()
        } else {
            prefs.edit().remove(USER_MODEL_ID).apply()
        }
    }

    override fun clearUserModelId() = setUserModelId(null)

    override fun getUserModelId(): String? = prefs.getString(USER_MODEL_ID, null)

    override fun setDeviceId(deviceId: Int) {
        prefs.edit().also {
            // Reads the old id before the edit is applied. Example: stored 5, set 7 gives flag
            // true; setting 7 again removes the flag; with nothing stored the old id reads -1, so
            // the flag is set.
            val oldDeviceId = getDeviceId()
            if (oldDeviceId == -1 || oldDeviceId != deviceId) {
                it.putBoolean(LIVE_INFO, true)
            } else {
                it.remove(LIVE_INFO)
            }
            it.putInt(DEVICE_ID, deviceId)
        }.apply()
    }

    override fun getDeviceId(): Int = prefs.getInt(DEVICE_ID, -1)

    /**
     * The flag defaults to false when setDeviceId has never run or when the last call repeated the
     * same id.
     */
    override fun getDeviceIdWithLiveInfo(): Pair<Int, Boolean> {
        val hasLiveInfo = prefs.getBoolean(LIVE_INFO, false)
        val deviceId = getDeviceId()
        return deviceId to hasLiveInfo
    }

    override fun setChatScreen(chatScreen: String?) {
        prefs.edit().apply {
            // Putting null removes the key in SharedPreferences, so getChatScreen then returns
            // null.
            putString(CHAT_SCREEN, chatScreen)
            apply()
        }
    }

    override fun getChatScreen(): String? {
        return prefs.getString(CHAT_SCREEN, null)
    }

    override fun setLastChat(lastChat: Int?) {
        prefs.edit().putInt(LAST_CHAT, lastChat ?: -1).apply()
    }

    override fun getLastChat(): Int? {
        // Same -1 sentinel as the user id: null is stored as -1 and any negative value reads as
        // null.
        return prefs.getInt(LAST_CHAT, -1).let { if (it < 0) null else it }
    }

    override fun setLastChatBroadcast(value: Boolean) {
        prefs.edit().putBoolean(LAST_CHAT_BROADCAST, value).apply()
    }

    override fun isLastChatBroadcast(): Boolean {
        return prefs.getBoolean(LAST_CHAT_BROADCAST, false)
    }

    override fun resetAll(clearAll: Boolean) {
        if (clearAll) {
            prefs.edit()
                .clear()
                .apply()
        } else {
            // The partial reset keeps DEVICE_ID and LIVE_INFO, so the device id survives a user
            // reset.
            prefs.edit()
                .remove(USER)
                .remove(USER_ID)
                .remove(USER_MODEL_ID)
                .remove(CHAT_SCREEN)
                .remove(LAST_CHAT)
                .remove(LAST_CHAT_BROADCAST)
                .apply()
        }
    }
}
