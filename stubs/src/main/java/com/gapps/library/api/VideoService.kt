// Stands in for com.gapps.library.api.VideoService (an oEmbed video-preview library): fetches a
// video link's preview from its hosting's oEmbed endpoint with the OkHttp client it is given.
package com.gapps.library.api

import android.content.Context
import android.os.Handler
import android.util.Log
import com.gapps.library.api.models.video.VideoPreviewModel
import com.gapps.library.utils.findVideoHosting
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap

class VideoService private constructor(
    private val handler: Handler,
    private val client: OkHttpClient,
    private val cache: MutableMap<String, VideoPreviewModel>?,
    private val log: Boolean,
) {

    /**
     * Hands the link's preview to callback on the main thread. A link of no known hosting, or a
     * failed request, gives a model titled [NOT_FOUND], which the preview view shows as a failure.
     */
    fun loadVideoPreview(url: String, callback: (VideoPreviewModel) -> Unit) {
        cache?.get(url)?.let { cached ->
            handler.post { callback(cached) }
            return
        }
        val hosting = findVideoHosting(url)
        if (hosting == null) {
            handler.post { callback(VideoPreviewModel(url, videoTitle = NOT_FOUND)) }
            return
        }
        val requestUrl = HttpUrl.get(oembedEndpoint ?: hosting.oembedEndpoint).newBuilder()
            .addQueryParameter("url", url.trim())
            .addQueryParameter("format", "json")
            .build()
        if (log) Log.d(TAG, "GET $requestUrl")
        client.newCall(Request.Builder().url(requestUrl).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                if (log) Log.d(TAG, "$url: ${e.message}")
                handler.post { callback(VideoPreviewModel(url, videoTitle = NOT_FOUND)) }
            }

            override fun onResponse(call: Call, response: Response) {
                val model = try {
                    response.use {
                        if (!it.isSuccessful) throw IOException("HTTP ${it.code()}")
                        val json = JSONObject(it.body()!!.string())
                        VideoPreviewModel(
                            url = url,
                            thumbnailUrl = json.optString("thumbnail_url").ifEmpty { null },
                            videoTitle = json.optString("title"),
                            videoHosting = json.optString("provider_name").ifEmpty { hosting.name },
                            linkToPlay = PLAYER_SRC.find(json.optString("html"))?.groupValues?.get(1) ?: url,
                        ).also { model -> cache?.put(url, model) }
                    }
                } catch (e: Exception) {
                    if (log) Log.d(TAG, "$url: ${e.message}")
                    VideoPreviewModel(url, videoTitle = NOT_FOUND)
                }
                handler.post { callback(model) }
            }
        })
    }

    class Builder {
        private var context: Context? = null
        private var client: OkHttpClient? = null
        private var cache = false
        private var log = false

        /** The context whose main thread hears the previews. */
        fun with(context: Context) = apply { this.context = context }

        fun httpClient(client: OkHttpClient) = apply { this.client = client }

        /** Keeps fetched previews in memory, so a link is asked for once. */
        fun enableCache(enabled: Boolean) = apply { cache = enabled }

        fun enableLog(enabled: Boolean) = apply { log = enabled }

        fun build() = VideoService(
            Handler(checkNotNull(context) { "with(context) not called" }.mainLooper),
            checkNotNull(client) { "httpClient(client) not called" },
            if (cache) ConcurrentHashMap() else null,
            log
        )
    }

    companion object {
        const val NOT_FOUND = "Not found"
        private const val TAG = "VideoService"
        private val PLAYER_SRC = Regex("""src="([^"]+)"""")

        /** When set, every hosting's oEmbed request goes to this URL instead of its own endpoint. */
        @JvmStatic
        var oembedEndpoint: String? = null
    }
}
