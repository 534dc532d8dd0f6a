package mime

/**
 * Mime types the file picker offers when the host app sets none: any file.
 */
object DefaultMimeTypes {
    fun get(): Array<String> = arrayOf("*/*")
}
