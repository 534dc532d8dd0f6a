/*
 * Shows one knowledge-base article: the id from the fragment arguments goes to the view model, and
 * its state LiveData drives a placeholder, the header fields, a rating control and an HTML web
 * view. While the fragment is resumed, scrolls of the content container become two fractions: one
 * sets the width of a horizontal progress bar and the other goes to the host listener for branding
 * visibility. The host listener comes from the parent fragment or context on attach and is cleared
 * on detach. The view binding exists only from onCreateView to onDestroyView.
 */
package app.article

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.view.children
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.screen.BaseFragment
import app.kb.base.ToolbarListener
import app.kb.models.Article
import app.databinding.HckbArticleBinding2
import app.bottommenu.ActionMenuItem
import app.bottommenu.BottomMenu
import app.chat.dialog.showMenu
import app.chat.message.linkActions
import app.rating2.RatingView
import app.extensions.bindAvatar
import app.extensions.copyToClipboard
import app.extensions.StringUtils
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import app.extensions.initials
import app.extensions.shareText
import app.extensions.showToast
import app.extensions.trackEvent
import synevik.image.buildUrl
import attachments.Attachment
import com.synevik.library.R
import com.synevik.library.core.SyneVik
import com.synevik.library.ui.screens.knowledge_base.article.ArticleWebView
import com.synevik.library.ui.screens.previewer_image.HCImagePreviewerActivity
import org.koin.androidx.viewmodel.ext.android.viewModel

internal class ArticleFragment : BaseFragment(), ViewTreeObserver.OnScrollChangedListener {

    /**
     * Implemented by the host. It receives the article preview link, and through ToolbarListener
     * it also gets the title and branding calls made here.
     */
    interface ArticleUrlListener : ToolbarListener {
        fun onUrlLoaded(url: String)
    }

    companion object {

        /**
         * Stores the id under "articleId", the key that onViewCreated reads back.
         */
        fun newInstance(articleId: Int): ArticleFragment {
            val fragment = ArticleFragment()
            val bundle = Bundle()
            bundle.putInt("articleId", articleId)
            fragment.arguments = bundle
            return fragment
        }
    }

    private val viewModel: ArticleViewModel by viewModel()
    private var viewBinding: HckbArticleBinding2? = null
    /**
     * Throws whenever viewBinding is null, that is, before onCreateView or after onDestroyView.
     */
    private val binding: HckbArticleBinding2 get() = viewBinding!!
    /**
     * Created in setupListeners and dropped in onDestroyView. The safe call in showArticle skips
     * rating when it is absent.
     */
    private var sectionPicker: RatingView? = null
    private var listener: ArticleUrlListener? = null
    /**
     * Starts true so that scroll events before the first Success or Error move neither the
     * progress bar nor the branding.
     */
    private var loading: Boolean = true

    private fun updateScrollProgress(screenProgress: Float, scrollProgress: Float) {
        if (!loading) {
            listener?.updateBrandingVisibility(scrollProgress)
            setProgressWidth(screenProgress)
        }
    }

    /**
     * The bar width is a fraction of its parent's width. For example, a parent 1080 px wide and a
     * progress of 0.5 give 540 px. The casts require FrameLayout params and a View parent.
     */
    private fun setProgressWidth(progress: Float) {
        val params = binding.progressHorizontal.layoutParams as FrameLayout.LayoutParams
        val parent = binding.progressHorizontal.parent as View
        val width = parent.width
        val progressWidth = (width * progress).toInt()
        params.width = progressWidth
        binding.progressHorizontal.layoutParams = params
    }

    private fun handleState(state: ArticleState) {
        when (state) {
            ArticleState.Loading -> {
                loading = true
                binding.placeholder.setLoading(true)
                // Content stays hidden after Success too; only the web view's onPageReady shows it
                // and stops the placeholder spinner.
                binding.scrollContentContainer.isInvisible = true
            }
            is ArticleState.Success -> {
                loading = false
                showArticle(state.article)
            }
            ArticleState.Error -> {
                loading = false
                binding.placeholder.showMessageFromRes(R.string.hckb_error_cant_open_article)
            }
        }
    }

    private fun showArticle(article: Article) {
        val context = this.context ?: return
        listener?.setArticleTitle("")
        // Hands the preview link to the host. showPicker later reads the same preview field again
        // from the view model.
        listener?.onUrlLoaded(article.preview)
        binding.articleTitle.text = article.title
        binding.articleDescription.text = article.description
        val author = viewModel.getItem()
        if (author == null) {
            binding.authorInfoContainer.isVisible = false
        } else {
            binding.authorInfoContainer.isVisible = true
            // Text color that contrasts with the message-area background. It is applied as a span
            // to the author name only.
            val messageAreaColor =
                context.getColorCompat(viewModel.options.theme.messageArea.backgroundColor).getContrastingTextColor()
            binding.writtenBy.text =
                StringUtils.formatSpanned(context, R.string.hckb_written_by, colorize(author.displayName(true), messageAreaColor))
            binding.updatedAt.text = getString(R.string.hckb_updated_at, article.updatedAt)
            // An avatar color of 0 means unset, so the theme placeholder color is used instead. If
            // the theme has none, a fixed opaque color is used.
            val color = if (author.avatarColor != 0) {
                author.avatarColor
            } else {
                viewModel.options.theme.chatArea.avatarTheme?.avatarPlaceholderBackgroundColor?.let {
                    context.getColorCompat(it)
                } ?: 0xFF4184F3.toInt()
            }
            binding.authorAvatar.bindAvatar(
                buildUrl(0, author.avatar),
                author.name.initials(),
                color
            )
        }
        // Marks the stored rating in the picker. Nothing happens if setupListeners has not yet
        // created it.
        sectionPicker?.setCheckedId(article.rating)
        loadContent(article.content)
    }

    private fun loadContent(content: String?) {
        binding.webView.loadHtml(content)
    }

    /**
     * The previewer shows the author name as the title and the view model's formatted date in the
     * attachment's file-size field.
     */
    private fun openImagePreview(url: String) {
        val context = this.context ?: return
        val name = viewModel.getItem()?.name
        val attachment = Attachment.Builder().apply {
            setFileSize(viewModel.getFormattedDate())
            setTitle(name)
            setExternal(true)
            setUrl(url)
        }.build()
        HCImagePreviewerActivity.start(context, attachment)
    }

    private fun colorize(text: String, @ColorInt color: Int): SpannableString {
        val spannable = SpannableString(text)
        // One span covers the whole text, from 0 to its length.
        spannable.setSpan(ForegroundColorSpan(color), 0, spannable.length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE)
        return spannable
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        viewBinding = HckbArticleBinding2.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so state updates stop when the view is destroyed, before
        // the binding is nulled.
        viewModel.state.observe(viewLifecycleOwner) { state -> handleState(state) }
        // Bundle.getInt returns 0 for a missing key, so this is null only when the fragment has no
        // arguments at all.
        val articleId = arguments?.getInt("articleId")
        if (articleId == null) {
            binding.placeholder.showMessageFromRes(R.string.hckb_error_cant_open_article)
        } else {
            viewModel.loadArticle(articleId)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Prefers the parent fragment. Otherwise the context, normally the host activity, is
        // checked. If neither implements the interface, listener stays null and all its calls are
        // skipped.
        val parent = parentFragment ?: context
        if (parent is ArticleUrlListener) listener = parent
    }

    override fun onResume() {
        super.onResume()
        // The scroll listener is registered only while resumed, and onPause removes it.
        binding.scrollContentContainer.viewTreeObserver.addOnScrollChangedListener(this)
    }

    override fun onPause() {
        super.onPause()
        binding.scrollContentContainer.viewTreeObserver.removeOnScrollChangedListener(this)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Detaching the web view listener stops its callbacks, such as onPageReady, from reaching
        // the binding after it is nulled.
        binding.webView.setListener(null)
        binding.webView.stopLoading()
        binding.scrollContentContainer.viewTreeObserver.removeOnScrollChangedListener(this)
        viewBinding = null
        sectionPicker = null
    }

    // Tracks how far the whole page is scrolled and how much of the last content block is visible
    override fun onScrollChanged() {
        val scrollContainer = binding.scrollContentContainer
        val scrollContent = scrollContainer.getChildAt(0)
        val scrollHeight = scrollContent.bottom - scrollContainer.height
        val filledHeight = scrollContainer.scrollY
        val screenProgress = (filledHeight / scrollHeight.toFloat()).coerceIn(0f, 1f)

        // The last child of the scroll content is the block whose visible share is measured. If
        // there are no children, nothing is updated.
        val contentContainer = (scrollContent as ViewGroup).children.lastOrNull() ?: return
        val rect = Rect()
        scrollContainer.getHitRect(rect)
        // getLocalVisibleRect overwrites rect with the visible part in the child's own
        // coordinates. For example, a bottom of 300 in a 600 px child gives 0.5. The value is 0
        // when the child is fully off screen.
        val scrollProgress = if (contentContainer.getLocalVisibleRect(rect)) {
            rect.bottom / contentContainer.height.toFloat()
        } else 0f
        updateScrollProgress(screenProgress, scrollProgress)
    }

    /**
     * Wires web view callbacks to the URL and image handlers. onPageReady reveals the content that
     * handleState hid.
     */
    override fun setupListeners() {
        binding.webView.setListener(object : ArticleWebView.Listener {
            override fun onLinkClicked(url: String) {
                openUrl(url)
            }

            override fun onImageClicked(url: String) {
                openImagePreview(url)
            }

            override fun onPageReady() {
                binding.scrollContentContainer.isVisible = true
                binding.placeholder.setLoading(false)
            }
        })
        // Each id picked in the rating view is forwarded to the view model. The view is kept so
        // showArticle can set its checked state.
        sectionPicker = RatingView(requireContext(), viewModel.options.theme.chatArea) { id ->
            viewModel.rateArticle(id)
        }.also {
            binding.ratingView.addView(it)
        }
    }

    /**
     * Applies theme colors to the views; it changes no data. Text colors are derived from the
     * message-area background so they stay readable on it.
     */
    override fun observeData() {
        val context = requireContext()
        val theme = viewModel.options.theme
        val textColor = context.getColorCompat(theme.messageArea.backgroundColor).getContrastingTextColor()
        // An alpha of 130 out of 255 makes secondary text roughly half transparent.
        val subTextColor = ColorUtils.setAlphaComponent(textColor, 130)
        binding.container.setBackgroundColor(context.getColorCompat(theme.chatArea.backgroundColor))
        binding.articleTitle.setTextColor(textColor)
        binding.writtenBy.setTextColor(subTextColor)
        binding.articleDescription.setTextColor(subTextColor)
        binding.updatedAt.setTextColor(subTextColor)
        binding.placeholder.setProgressColor(context.getColorCompat(theme.chatArea.progressViewsColor))
        binding.placeholder.setPlaceholderColor(textColor)
        binding.bottomOutline.setBackgroundColor(context.getColorCompat(theme.messageArea.outlineColor))
        binding.ratingOutline.setBackgroundColor(context.getColorCompat(theme.messageArea.outlineColor))
        binding.webView.setTheme(theme)
        binding.ratingView.setBackgroundColor(context.getColorCompat(theme.chatArea.backgroundColor))
        // Uses the toolbar background color, or opaque white when the theme sets none.
        binding.progressHorizontal.setBackgroundColor(
            theme.toolbarArea.backgroundColor?.let(context::getColorCompat) ?: 0xFFFFFFFF.toInt()
        )
    }

    /**
     * Opens a bottom menu of link actions for the article. Every action reads the preview link at
     * the moment it is tapped and does nothing if no article is loaded yet.
     */
    fun showPicker() {
        val menu = BottomMenu.Menu.Builder().apply {
            setTitle(context?.getString(R.string.hc_picker_title))
            setItems(linkActions())
        }.build()
        showMenu(context, menu, viewModel.options.theme, object : BottomMenu.MenuCallback() {
            override fun onAction(position: Int, type: ActionMenuItem.ActionType) {
                val link = viewModel.article?.preview ?: return
                when (type) {
                    ActionMenuItem.ActionType.COPY_LINK -> context?.copyToClipboard(link) {
                        context?.showToast(messageId = R.string.hc_copied)
                    }
                    ActionMenuItem.ActionType.OPEN_LINK -> openUrl(link)
                    ActionMenuItem.ActionType.SHARE -> context?.shareText(text = link)
                    else -> Unit
                }
            }
        })
    }

    /**
     * Tracks the URL under "HC_URL" first. The URL is then passed through
     * StringUtils.withHttpPrefix and opened with an ACTION_VIEW intent.
     */
    fun openUrl(url: String?) {
        context?.trackEvent(SyneVik.Event.ON_ANY_OTHER_URL, extras = hashMapOf("HC_URL" to url))
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.withHttpPrefix(url)))
        startActivity(intent)
    }
}
