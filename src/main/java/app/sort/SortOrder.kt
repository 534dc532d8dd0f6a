/*
 * Pairs each sort choice with its comparator; NONE has none.
 */
package app.sort

import models.Document

enum class SortOrder(val comparator: Comparator<Document>?) {
    NONE(null),
    BY_NAME(NameComparator())
}
