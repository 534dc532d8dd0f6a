package com.synevik.library.repository.models.mappers.articles.rating

import com.synevik.library.repository.models.remote.knowledge_base.rating.NRatingData
import rating.DRatingHistory

internal class DRatingHistoryMapper {

    /**
     * Builds a DRatingHistory from rating data; the rating type becomes rating. The customer is
     * left for the caller to set.
     */
    suspend fun mapRatingHistory(data: NRatingData): DRatingHistory {
        return DRatingHistory(
            id = data.id,
            article = data.article,
            rating = data.type
        )
    }

}
