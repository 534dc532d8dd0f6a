package media

/** A picked or pickable file, known by its path. */
open class DocumentInfo(var path: String? = null)
