/*
 * Shows one article reference inside a chat message as an icon and a title in a tappable
 * container. The title comes from setArticle: without a title it shows a loading state and asks
 * the PartListener to load the article for this view, and that view can later receive setArticle
 * again with a title. Taps forward the stored article to the same listener. setAuthor should run
 * before onThemeChanged, because the colours and stroked background are chosen from the author
 * flag at that moment.
 */
package app.chat.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.chat.message.Message
import app.chatstyle.MessageDrawables
import app.databinding.LayoutHcKbItemBinding
import com.synevik.library.R
import com.synevik.library.utils.views.messages.HcMessageView

internal class ArticleMessageView(
    context: Context,
    private val listener: HcMessageView.PartListener
) : ConstraintLayout(context), MessageDrawables.ThemeListener {

    private val binding: LayoutHcKbItemBinding =
        LayoutHcKbItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setupViews()
    }

    private fun setupViews() {
        with(binding) {
            iconContainer.setImageResource(R.drawable.ic_drive_file)
            iconContainer.cancellable = false
            container.setOnClickListener(::onButtonClick)
        }
    }

    private fun onButtonClick(view: View) {
        // article is null until setArticle has run, so a tap before then passes null to the
        // listener.
        listener.onArticleClick(article)
    }

    private var author = false
    fun isAuthor() = author
    fun setAuthor(author: Boolean) {
        this.author = author
    }

    override fun onThemeChanged(themeController: MessageDrawables) {
        // The same colour from getFileTextColor is used for the title, keyed on whether the
        // current user wrote the message.
        val textColor = themeController.getFileTextColor(isAuthor())
        with(binding) {
            iconContainer.setAuthor(isAuthor())
            iconContainer.onThemeChanged(themeController)
            articleTitle.setTextColor(textColor)
            container.background = themeController.createStrokedDrawable(isAuthor())
        }
    }

    fun setLoading(isLoading: Boolean) {
        binding.iconContainer.setLoading(isLoading)
    }

    /**
     * Written by each setArticle call and read by the click handler.
     */
    private var article: Message.Article? = null
    fun setArticle(article: Message.Article) {
        this.article = article
        if (article.title == null) {
            setLoading(true)
            binding.articleTitle.text = context.getString(R.string.hc_loading)
            // Title not known yet: ask the listener to load the article for this view
            listener.loadArticle(article.id, this)
        } else {
            binding.articleTitle.text = article.title
            setLoading(false)
        }
    }
}
