package com.synevik.library.repository.models.mappers.articles.rating

import app.rating.ImageCrop
import com.synevik.library.repository.models.remote.knowledge_base.rating.NRatingData

internal class DRatingHistoryMapper {

    /**
     * Builds an ImageCrop from rating data. The article field becomes articleId, and the other
     * fields copy across by name.
     */
    suspend fun mapRatingHistory(data: NRatingData): ImageCrop {
        return ImageCrop(
            id = data.id,
            articleId = data.article,
            type = data.type
        )
    }

}
