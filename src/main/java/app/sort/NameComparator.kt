package app.sort

import models.Document
import java.util.Locale

class NameComparator : Comparator<Document> {

    override fun compare(o1: Document, o2: Document): Int {
        // Names compare without case using the root locale; documents with a null name sort
        // first.
        return o1.name?.let { name ->
            o2.name?.let {
                name.lowercase(Locale.ROOT)
                    .compareTo(it.lowercase(Locale.ROOT))
            } ?: 1
        } ?: if (o2.name == null) 0 else -1
    }
}
