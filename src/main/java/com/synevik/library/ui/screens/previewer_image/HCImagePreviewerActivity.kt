/*
 * Shows one image attachment full screen, with vertical swipe-to-dismiss, tap-to-toggle bars and a
 * share action. The `Launcher.start` entry puts an `Attachment` into the intent under `KEY_MODEL`.
 * `onCreate` wires the views and then reads that model, and `bindModel` loads the image with Coil
 * and fills the sender and time labels. `bindModel` also stores `currentUrl`, which the share
 * button later passes to a `FileDownloader` with `share = true`. The downloader is registered in
 * `onResume` and unregistered in `onPause`, and its listener turns results into a share sheet or a
 * toast.
 */
package com.synevik.library.ui.screens.previewer_image

import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.toColorInt
import attachments.Attachment
import app.databinding.HcImageViewerBinding
import app.extensions.Analytics
import app.extensions.DateHelper
import app.extensions.FileShareUtils
import app.extensions.animateGone
import app.extensions.animateVisible
import app.extensions.getColorCompat
import app.extensions.setStatusBarColor
import app.extensions.showToast
import coil.Coil
import coil.request.ImageRequest
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.utils.views.swipe_back.SwipeBackLayout
import download.FileDownloader
import java.util.Locale

open class HCImagePreviewerActivity : AppCompatActivity() {
    private var currentUrl: String? = null
    private var barsVisible = true
    private lateinit var binding: HcImageViewerBinding
    /**
     * Created on first access, which is the `register()` call in `onResume`. `onFileReady` hands
     * the downloaded Uri to the share sheet, while the silent-complete and failure callbacks only
     * show a toast.
     */
    private val imageViewer: FileDownloader by lazy {
        FileDownloader(this).apply {
            listener = object : FileDownloader.DownloadListener {
                override fun onFileReady(uri: Uri, mimeType: String) {
                    FileShareUtils.share(
                        this@HCImagePreviewerActivity, uri,
                        mimeType = mimeType
                    )
                }

                override fun onSilentComplete() {
                    showToast(
                        messageId = R.string.hc_download_loading_complete,
                        backgroundColorInt = "#FF1D1D26".toColorInt()
                    )
                }

                override fun onFailed() {
                    showToast(
                        messageId = R.string.hc_sharing_error,
                        backgroundColorInt = "#FF1D1D26".toColorInt()
                    )
                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = HcImageViewerBinding.inflate(layoutInflater)
        setContentView(binding.root)
        Analytics.trackEvent(this, SyneVik.Event.SCREEN_OPENED, SyneVik.Screen.IMAGE_PREVIEW)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.navigationBarColor = getColorCompat(R.color.hc_color_image_preview)
        }
        // A tap on the image shows or hides the toolbar and bottom bar.
        binding.photoView.setOnClickListener(::onPreviewTapped)
        val swipeLayout = binding.swipeDismiss
        // Only vertical drags dismiss the screen, so a horizontal drag does not trigger the swipe
        // handling.
        swipeLayout.setDragDirectMode(SwipeBackLayout.DragDirectMode.VERTICAL)
        swipeLayout.setOnSwipeBackListener(object : SwipeBackLayout.SwipeListener {
            override fun onSwipeProgress(scrollPercent: Float, dragEdge: Float) {
                // Fade the background and system bars while the image is dragged away
                val alpha = 1 - scrollPercent
                binding.container.alpha = alpha
                val color = ColorUtils.setAlphaComponent(
                    "#FF1D1D26".toColorInt(),
                    (255 * alpha).toInt()
                )
                setStatusBarColor(color)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.navigationBarColor = color
                }
            }

            // Reaching the edge counts as a full dismissal and reuses the back path, so it gets
            // the same fade-out exit.
            override fun onSwipeEdgeReached(dragEdge: SwipeBackLayout.DragEdge) {
                onBackPressed()
            }
        })
        binding.actionBack.setOnClickListener(::onBackClick)
        binding.actionShare.setOnClickListener(::onShareClick)
        // Runs last because it needs the inflated binding and may call `finish()` when the model
        // is missing.
        bindIntent()
    }

    private fun bindIntent() {
        // With no extras at all it returns without a toast and without finishing.
        val extras = intent.extras ?: return
        val model = extras.getParcelable<Attachment>(KEY_MODEL)
        if (model == null) {
            showToast(
                messageId = R.string.hc_error_handler_unknown,
                backgroundColorInt = "#FF1D1D26".toColorInt()
            )
            finish()
            return
        }
        bindModel(model)
        // This runs after `bindModel`, so it sets the final share-button visibility and replaces
        // the `GONE`/`VISIBLE` value chosen there.
        binding.actionShare.visibility = if (model.thumbnail != null) View.INVISIBLE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        imageViewer.register()
    }

    override fun onPause() {
        super.onPause()
        Analytics.trackEvent(this, SyneVik.Event.SCREEN_CLOSED, SyneVik.Screen.IMAGE_PREVIEW)
        imageViewer.unregister()
    }

    private fun toggleBars() {
        val bottomBar = findViewById<View>(R.id.bottom_bar)
        val toolBar = findViewById<View>(R.id.toolbar)
        if (barsVisible) {
            toolBar.animateGone(NAV_ANIM_DURATION)
            bottomBar.animateGone(NAV_ANIM_DURATION)
        } else {
            toolBar.animateVisible(NAV_ANIM_DURATION)
            bottomBar.animateVisible(NAV_ANIM_DURATION)
        }
        // Flipped after the animations start, so the next tap runs the opposite animation.
        barsVisible = !barsVisible
    }

    private fun loadImage(url: String?, fileName: String?, share: Boolean) {
        if (url == null) return
        val name = fileName ?: url.substringAfterLast("/")
        imageViewer.download(url, name, share)
    }

    override fun onBackPressed() {
        // Sets no enter animation and a fade-out exit in place of the default transition.
        overridePendingTransition(0, android.R.anim.fade_out)
        finish()
    }

    private fun bindModel(model: Attachment) = binding.run {
        val url = model.url
        currentUrl = url
        if (url != null) {
            Analytics.trackEvent(
                this@HCImagePreviewerActivity,
                SyneVik.Event.ON_IMAGE_URL,
                data = hashMapOf(Pair(PARAM_URL, url))
            )
        }
        // The full URL takes precedence over the thumbnail. If both are null, nothing is loaded.
        if (url != null)
            photoView.load(url)
        else if (model.thumbnail != null)
            photoView.load(model.thumbnail)
        // The pattern matches a URL that starts with "/", continues through slash-separated
        // segments and contains a dot, so the button is hidden for such path-like values.
        actionShare.visibility =
            if (url != null && Regex("^\\/(\\w*\\/)*(.*)\\..*").matches(url)) View.GONE else View.VISIBLE
        val senderNameView = findViewById<TextView>(R.id.sender_name)
        // The title is shown as the sender only for external attachments; otherwise the label is
        // hidden.
        if (!model.isExternal) {
            senderNameView.visibility = View.GONE
        } else {
            senderNameView.text = model.title
        }
        val timeMillis = model.fileSize
        // Today and yesterday get fixed labels; any other day is shown with a formatted date.
        val date = when {
            DateHelper.isToday(timeMillis) ->
                getString(R.string.hc_time_today)
            DateHelper.isYesterday(timeMillis) ->
                getString(R.string.hc_time_yesterday)
            else -> DateHelper.formatDateStyle(timeMillis)
        }
        val sentAt = getString(R.string.hc_sent_at)
        val time = DateHelper.formatTime(timeMillis)
        // The label is formed as "<date> <sent-at text> <time>", joined with single spaces.
        findViewById<TextView>(R.id.time_millis).text =
            String.format(Locale.ENGLISH, "%s %s %s", date, sentAt, time)
    }

    private fun onBackClick(view: View) = onBackPressed()

    private fun onShareClick(view: View) {
        loadFromUrl(currentUrl)
    }

    private fun loadFromUrl(url: String?) {
        // An empty segment, such as from a URL ending in "/", falls back to "<current
        // millis>.jpeg". A null URL also gets a name, but `loadImage` then returns without
        // downloading.
        var name = url?.substringAfterLast("/")
        if (name.isNullOrBlank()) {
            name = "${System.currentTimeMillis()}.jpeg"
        }
        loadImage(url, name, share = true)
    }

    /**
     * Enqueues an asynchronous Coil request that draws into this ImageView once it is loaded.
     */
    private fun ImageView.load(data: Any?) {
        ImageRequest.Builder(this.context)
            .data(data)
            .target(this)
            .build()
            .let(Coil.imageLoader(this.context)::enqueue)
    }

    private fun onPreviewTapped(view: View) {
        toggleBars()
    }


    companion object Launcher {
        private const val KEY_MODEL = "model"

        @JvmStatic
        fun start(context: Context, model: Attachment) {
            val starter = Intent(context, HCImagePreviewerActivity::class.java)
            starter.putExtra(KEY_MODEL, model)
            // The activity fades in on entry. The fade-out resource is passed as the exit
            // animation for the launching screen.
            val options = ActivityOptions.makeCustomAnimation(
                context,
                R.anim.anim_hc_fade_in,
                R.anim.anim_hc_fade_out
            )
            context.startActivity(starter, options.toBundle())
        }

        /**
         * Duration in milliseconds for the toolbar and bottom-bar show and hide animations.
         */
        private const val NAV_ANIM_DURATION = 250L
        private const val PARAM_URL = "HC_URL"
    }

}
