package app.rating

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Rows are keyed by left alone, so two crops with the same left share one key.
 */
@Entity
class ImageCrop(
    @PrimaryKey val left: Int = 0,
    val top: Int = 0,
    val right: Int = 0,
    var bottom: Int = 0
)
