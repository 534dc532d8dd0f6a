/*
 * Loads one article from the repository in a coroutine and posts Loading, then Success or Error,
 * to state. loadArticle should run first: it records articleId, which rateArticle sends, and
 * stores the article's author as the position getItem passes to findAgent.
 */
package app.article

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.extensions.DateHelper
import app.kb.models.Article
import app.screen.BaseViewModel
import chat.Agent
import com.synevik.library.repository.Repository
import kotlinx.coroutines.launch

class ArticleViewModel(
    context: Context,
    repository: Repository
) : BaseViewModel(context, repository) {

    val state = MutableLiveData<ArticleState>()

    /**
     * Stays -1 until a load succeeds, so getItem looks up position -1 before then.
     */
    private var listPosition = -1
    var articleId = -1
        private set

    var article: Article? = null
        private set

    /**
     * Reads the stored article, so before a successful load it passes a null date to the parser.
     */
    fun getFormattedDate(): Long {
        val date = article?.updatedAt
        return DateHelper.parseDateMillis(date, "yyyy-MM-dd HH:mm")
    }

    fun getItem(): Agent? {
        return findAgent(listPosition)
    }

    fun loadArticle(articleId: Int) {
        this.articleId = articleId
        launch {
            state.postValue(ArticleState.Loading)
            try {
                val article = repository.getKbArticle(articleId)
                // The author field doubles as the list position later handed to findAgent.
                listPosition = article.author
                this@ArticleViewModel.article = article
                state.postValue(ArticleState.Success(article))
            } catch (ex: Exception) {
                ex.printStackTrace()
                state.postValue(ArticleState.Error)
            }
        }
    }

    fun rateArticle(rating: Int) {
        launch {
            try {
                // Sends the id from the last loadArticle call, or -1 if none was made.
                repository.rateArticle(articleId, rating)
            } catch (ex: Exception) {
                // rating failures are ignored
            }
        }
    }
}
