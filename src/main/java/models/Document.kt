package models

import media.DocumentInfo

/** A document file; [size] is in bytes. */
class Document(val name: String?, path: String?, val size: String?, var fileType: FileType? = null) : DocumentInfo(path)
