/*
 * Gson-serialized knowledge-base article summary; the secondary constructor copies id, preview and
 * title from an Article.
 */
package chat.message

import app.kb.models.Article
import com.google.gson.annotations.SerializedName

data class KbOutModel(

    @SerializedName("id")
    val id: Int = 0,

    @SerializedName("preview")
    val preview: String = "",

    @SerializedName("title")
    val title: String = "",

    ) {
    constructor(article: Article) : this(article.articleId, article.preview, article.title)
}
