package app.kb.models

import com.synevik.library.repository.models.remote.knowledge_base.NKbRatingsCount

/**
 * How many customers rated an article or section poor, average and great.
 */
data class Ratings(val poor: Int = 0, val average: Int = 0, val great: Int = 0) {
    constructor(count: NKbRatingsCount) : this(count.poor, count.average, count.great)
}
