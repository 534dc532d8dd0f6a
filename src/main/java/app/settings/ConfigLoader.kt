/*
 * Keeps one process-wide ChatConfig and exposes its fields as read-only accessors. Until
 * loadConfig replaces it, the accessors return ChatConfig's defaults. loadConfig acts only in
 * debug builds, reading a config.json asset and parsing it with lenient Gson.
 */
package app.settings

import android.content.Context
import com.google.gson.GsonBuilder
import com.synevik.library.core.SyneVik
import org.koin.core.Koin

object ConfigLoader {

    private var config = ChatConfig()

    val chatViewType: Int get() {
        return config.chatViewType
    }

    val defaultViewType: Int get() {
        return config.defaultViewType
    }

    fun getKoin2(): Koin = SyneVik.koinApp.koin

    fun getKoin(): Koin = getKoin2()

    fun isAllAgentsOnline(): Boolean {
        return config.allAgentsOnline
    }

    val allowBranding: Boolean? get() {
        return config.allowBranding
    }

    val isAllowErrorLogging: Boolean get() {
        return config.allowErrorLogging
    }

    fun isMessageTypeLogEnabled(): Boolean {
        return config.messageTypeLogEnabled
    }

    val isAllowNetworkLogging: Boolean get() {
        return config.allowNetworkLogging
    }

    val isAllowPing: Boolean get() {
        return config.allowPing
    }

    fun loadConfig(context: Context) {

        val isDebugBuild = build.BuildFlags.DEBUG
        // Release builds return here and keep the defaults.
        if (!isDebugBuild) return

        val json = try {
            context.assets.open("config.json")
                .bufferedReader()
                .use { it.readText() }
        } catch (e: Exception) {
            // A missing or unreadable asset leaves the current config in place.
            return
        }

        try {
            // setLenient lets Gson accept relaxed JSON, such as unquoted names or single-quoted
            // strings.
            config = GsonBuilder()
                .enableComplexMapKeySerialization()
                .setLenient()
                .create()
                .fromJson(json, ChatConfig::class.java)
        } catch (ignored: Exception) {
            // keep the current config when config.json cannot be parsed
        }
    }
}
