/*
 * Renders article HTML in a WebView with a transparent background and JavaScript enabled. Link
 * navigations go to the Listener instead of loading. Image URLs are fetched through Coil, resized
 * to the view's width and served back as PNG. Each time a page finishes, a stylesheet is
 * Base64-encoded and injected by script, taken from the network or, failing that, the bundled
 * kb.css asset. The same pass wires image taps to the AndroidCallback bridge, and JsCallback
 * relays those taps and a delayed page-ready signal. Call setListener and setTheme before loadHtml
 * so the bridge and theme apply to that page.
 */
package com.synevik.library.ui.screens.knowledge_base.article

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.core.graphics.drawable.toBitmap
import app.extensions.ImageLoader2
import app.extensions.getColorCompat
import app.extensions.isLightColor
import coil.Coil
import coil.request.ImageRequest
import com.synevik.library.core.options.design.HCTheme
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.net.URL
import kotlin.coroutines.CoroutineContext
import kotlin.text.Regex
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

@SuppressLint("SetJavaScriptEnabled")
class ArticleWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr), CoroutineScope {


    /**
     * Each read builds a new Job combined with the main dispatcher, so work started with launch
     * resumes on the main thread.
     */
    override val coroutineContext: CoroutineContext
        get() = Job() + Dispatchers.Main
    private var listener: Listener? = null
    /**
     * Read by loadStyles when a page finishes, so a setTheme call only affects pages that finish
     * afterwards.
     */
    private var isLightTheme = true
    /**
     * Kept so setListener can release the previous bridge before registering a new one.
     */
    private var jsCallback: JsCallback? = null
    private val imageUrlRegex =
        Regex("(http[s]?:\\/\\/[^\\\\\\n\\s]+(?:\\.(?:png|jpg|jpeg|gif|svg)))[^,;\\s]*\\)?")

    init {
        setBackgroundColor(Color.TRANSPARENT)
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            // Returning true keeps the WebView from navigating; a null url reaches the listener as
            // the text "null".
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                listener?.onLinkClicked(url.toString())
                return true
            }

            // Runs after every load, including each loadHtml call, so styles and image handlers
            // are injected again per page.
            override fun onPageFinished(view: WebView?, url: String?) {
                loadStyles()
            }

            // Image requests are loaded through Coil and scaled to the view's width
            override fun shouldInterceptRequest(view: WebView?, url: String?): WebResourceResponse? {
                // A null URL becomes empty, which never matches and falls through to default
                // handling.
                return if (imageUrlRegex.matches(url ?: "")) {
                    // Hardware bitmaps are disabled so toBitmap can draw the drawable into a
                    // software bitmap that can be compressed.
                    val request = ImageRequest.Builder(context)
                        .data(url)
                        .allowHardware(false)
                        .build()
                    // This callback runs off the main thread, and it blocks until Coil returns the
                    // image.
                    val drawable = runBlocking {
                        Coil.imageLoader(context).execute(request).drawable
                    }
                    if (drawable != null) {
                        val width = drawable.intrinsicWidth.toFloat()
                        val height = drawable.intrinsicHeight.toFloat()
                        // The bitmap is sized to the view's current width, with the height
                        // computed from the intrinsic size by ImageLoader2.calculateScaledHeight.
                        val targetWidth = this@ArticleWebView.width
                        WebResourceResponse(
                            "image/png",
                            "UTF-8",
                            drawable.toBitmap(
                                targetWidth,
                                ImageLoader2.calculateScaledHeight(
                                    width,
                                    height,
                                    targetWidth
                                )
                            ).toInputStream(Bitmap.CompressFormat.PNG)
                        )
                    } else {
                        super.shouldInterceptRequest(view, url)
                    }
                } else super.shouldInterceptRequest(view, url)
            }
        }
        webChromeClient = WebChromeClient()
    }

    /**
     * Holds the whole encoded image in memory; PNG is lossless, so the quality value 80 has no
     * effect for this format.
     */
    private fun Bitmap.toInputStream(format: Bitmap.CompressFormat): InputStream {
        val byteArrayOutputStream = ByteArrayOutputStream()
        compress(format, 80, byteArrayOutputStream)
        return ByteArrayInputStream(byteArrayOutputStream.toByteArray())
    }

    /**
     * loadData treats "#" as the start of a URL fragment, so it is escaped to %23.
     * Protocol-relative src attributes get https so images resolve inside a data page.
     */
    private fun prepareHtml(text: String): String =
        text.replace(Regex("#"), "%23")
            .replace("src=\"//", "src=\"https://")

    /**
     * If both stylesheet sources fail, style is empty, yet the script still runs and still reports
     * onScriptLoaded.
     */
    private fun loadStyles() {
        launch {
            val style = withContext(Dispatchers.IO) {
                // Falls back to the bundled stylesheet when the remote one can't be loaded
                val bytes = try {
                    val connection = URL("https://cdn.example/assets/css/sdk/main.min.css")
                        .openStream()
                        .buffered()
                    connection.use { it.readBytes() }
                } catch (e: Exception) {
                    try {
                        context.assets.open("kb.css")
                            .use { it.buffered().readBytes() }
                    } catch (fallbackError: Exception) {
                        fallbackError.printStackTrace()
                        return@withContext ""
                    }
                }
                return@withContext try {
                    Base64.encodeToString(bytes, Base64.NO_WRAP)
                } catch (e: Exception) {
                    e.printStackTrace()
                    ""
                }
            }
            try {
                // The style script ends by calling onScriptLoaded, and the image script then
                // attaches click handlers to every img present at that moment.
                loadUrl(buildStyleScript(style, isLightTheme))
                loadUrl(getImageClickScript())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun getImageClickScript() =
        """javascript:(function(){var imgs=document.getElementsByTagName("img");""" +
                """for(var i=0;i<imgs.length;i++){imgs[i].pos = i;""" +
                """imgs[i].onclick=function(){AndroidCallback.onImageClicked(this.src);}""" +
                "}})()"

    /**
     * Base64 with atob keeps quotes and newlines in the CSS from breaking the JavaScript string
     * literal.
     */
    private fun buildStyleScript(style: String, isLight: Boolean): String {
        val sb = StringBuilder()
        sb.append(
            "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('$style');" +
                    "parent.appendChild(style);"
        )
        if (!isLight) {
            sb.append("var body = document.body; body.classList.add(\"dark-theme\");")
        }
        // Placed last so the ready signal follows the style and theme changes.
        sb.append("AndroidCallback.onScriptLoaded();")
        sb.append("})()")
        return sb.toString()
    }

    fun loadHtml(data: String?) {
        // A null argument loads an empty page.
        loadData(prepareHtml(data.orEmpty()), "text/html; charset=utf-8", "UTF-8")
    }

    /**
     * WebView exposes a newly added interface only after the next page load. A null listener
     * leaves no AndroidCallback bridge, so script calls to it fail.
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
        removeJavascriptInterface("AndroidCallback")
        jsCallback?.release()
        jsCallback = listener?.let { JsCallback(listener) }
            ?.also { addJavascriptInterface(it, "AndroidCallback") }
    }

    fun setTheme(theme: HCTheme) {
        // A light message-area background selects the light theme; otherwise the dark-theme class
        // is added.
        context.getColorCompat(theme.messageArea.backgroundColor).also {
            isLightTheme = it.isLightColor()
        }
    }

    class JsCallback(private var listener: Listener?) {

        companion object {
            /**
             * Delay in milliseconds between the script finishing and onPageReady.
             */
            private const val LOAD_DELAY = 500L
        }

        private val handler = Handler(Looper.getMainLooper())
        /**
         * Reads the listener when it runs, so after release a pending post calls nothing.
         */
        private val scriptReadyRunnable = Runnable { getListener()?.onPageReady() }

        fun getListener(): Listener? = listener

        @JavascriptInterface
        fun onScriptLoaded() {
            handler.postDelayed(
                scriptReadyRunnable, LOAD_DELAY
            )
        }

        @JavascriptInterface
        fun onImageClicked(src: String) {
            // Runs on the bridge thread, so the listener is not called on the main thread.
            listener?.onImageClicked(src)
        }

        /**
         * Cancels any pending ready callback and drops the listener reference.
         */
        fun release() {
            handler.removeCallbacks(scriptReadyRunnable)
            listener = null
        }

    }

    interface Listener {
        fun onLinkClicked(url: String)
        fun onPageReady()
        fun onImageClicked(url: String)
    }

}
