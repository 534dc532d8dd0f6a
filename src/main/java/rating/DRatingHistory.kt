package rating

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A customer's rating of a knowledge-base article, keyed by the server's rating id. RatingHistoryDao
 * looks rows up by article and customer.
 */
@Entity
class DRatingHistory(
    @PrimaryKey val id: Int = 0,
    val article: Int = 0,
    var customer: Int = 0,
    val rating: Int = 0
)
