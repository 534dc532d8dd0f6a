/*
 * Declares suspend Retrofit calls for a knowledge base: its config, categories, articles and link
 * previews, a search driven by a query map, and creating or updating ratings from map bodies, each
 * returning a nullable response model.
 */
package api

import com.synevik.library.repository.models.remote.knowledge_base.article.NArticlePreview
import com.synevik.library.repository.models.remote.knowledge_base.article.NKbArticleResponse
import com.synevik.library.repository.models.remote.knowledge_base.base.NKbConfigResponse
import com.synevik.library.repository.models.remote.knowledge_base.categories.NCategoryDetailsResponse
import com.synevik.library.repository.models.remote.knowledge_base.categories.NKbCategoriesResponse
import com.synevik.library.repository.models.remote.knowledge_base.rating.NRatingResponse
import com.synevik.library.repository.models.remote.knowledge_base.search.NKbSearchResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.QueryMap

/**
 * Stops Kotlin from emitting wildcard types for the Map<String, Any?> parameters, so Retrofit
 * reads plain Map<String, Object> signatures.
 */
@Suppress("UNUSED")
@JvmSuppressWildcards
internal interface KnowledgeBaseApi {

    /**
     * Paths that start with a slash resolve from the host root, while api/category and api/search
     * resolve under the base URL's path; the two kinds match only when the base URL has no path.
     */
    @GET("/api/knowledgebase")
    suspend fun getConfig(): NKbConfigResponse?

    @GET("api/category")
    suspend fun getCategories(): NKbCategoriesResponse?

    @GET("/api/category/{categoryId}")
    suspend fun getCategoryDetails(
        @Path("categoryId") categoryId: Int,
    ): NCategoryDetailsResponse?

    @GET("/api/article/{articleId}")
    suspend fun getArticle(
        @Path("articleId") articleId: Int,
    ): NKbArticleResponse?

    @GET("/api/article/{articleId}/link")
    suspend fun getArticlePreview(
        @Path("articleId") articleId: Int,
    ): NArticlePreview?

    @GET("api/search")
    suspend fun searchArticles(
        @QueryMap parameters: Map<String, Any?>,
    ): NKbSearchResponse?

    @POST("/api/rating")
    suspend fun createRating(
        @Body body: Map<String, Any?>,
    ): NRatingResponse?

    @PUT("/api/rating/{ratingId}")
    suspend fun updateRating(
        @Path("ratingId") ratingId: Int,
        @Body body: Map<String, Any?>,
    ): NRatingResponse?
}
