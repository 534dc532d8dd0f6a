package app.settings

import android.content.Context
import com.google.gson.GsonBuilder
import com.synevik.library.core.SyneVik
import org.koin.core.Koin

object ConfigLoader {

    /**
     * Holds the ChatConfig defaults until loadConfig replaces it. Every getter reads whichever
     * config is current.
     */
    private var config = ChatConfig()

    fun getChatViewType(): Int {
        return config.chatViewType
    }

    fun getDefaultViewType(): Int {
        return config.defaultViewType
    }

    fun getKoin2(): Koin = SyneVik.koinApp.koin

    fun isAllAgentsOnline(): Boolean {
        return config.allAgentsOnline
    }

    fun getAllowBranding(): Boolean? {
        return config.allowBranding
    }

    fun isAllowErrorLogging(): Boolean {
        return config.allowErrorLogging
    }

    fun isMessageTypeLogEnabled(): Boolean {
        return config.messageTypeLogEnabled
    }

    fun isAllowNetworkLogging(): Boolean {
        return config.allowNetworkLogging
    }

    fun isAllowPing(): Boolean {
        return config.allowPing
    }

    fun loadConfig(context: Context) {

        val isDebugBuild = build.BuildFlags.DEBUG
        // Release builds never read config.json and keep the defaults.
        if (!isDebugBuild) return

        val json = try {
            context.assets.open("config.json")
                .bufferedReader()
                .use { it.readText() }
        } catch (e: Exception) {
            // A missing or unreadable asset leaves the current config unchanged.
            return
        }

        try {
            // Lenient parsing also accepts loosely formatted JSON. The whole config is replaced
            // only when parsing succeeds.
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
