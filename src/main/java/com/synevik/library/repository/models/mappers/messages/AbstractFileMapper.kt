/*
 * Builds a message attachment from the loose URL, type, name and size fields of a remote file, and
 * picks the link used to open or show it. Subclasses call parseFile, and the private formatter
 * turns the size into short text.
 */
package com.synevik.library.repository.models.mappers.messages

import app.attachment.Attachment as LocalUri
import app.chat.message.Message
import app.chat.message2.MessageTypeResolver
import java.util.Locale
import synevik.image.buildUrl

abstract class AbstractFileMapper {

  fun parseFile(
      localUrl: String?,
      url: String?,
      origUrl: String?,
      type: String?,
      filename: String?,
      size: Long?,
      uri: LocalUri? = null
  ): Message.Attachment? {
    val fileUrl = url ?: origUrl
    val fileSize = size ?: 0L

    // No attachment is built unless there is a URL (url, else origUrl) and a type; a missing size
    // becomes 0.
    return if (fileUrl != null && type != null) {
      val file = Message.Attachment(
          url = fileUrl,
          name = filename,
          thumbnailUrl = fileSize.formatFileSize(),
          size = fileSize,
          uri = uri,
          type = Message.Attachment.AttachmentType.detectType(fileUrl, filename)
      )

      if (file.type == Message.Attachment.AttachmentType.IMAGE) {
        if (uri != null) {
          file.uri = uri
        } else {
          // For images without a local uri, an SVG local URL uses url with origUrl when url
          // exists, else the local URL itself; other images prefer origUrl over the URL extracted
          // from localUrl.
          val linkToFile: String? = if (localUrl?.endsWith(".svg") == true) {
            if (url != null) {
              buildUrl(4, origUrl, url)
            } else {
              localUrl
            }
          } else {
            if (origUrl != null) {
              buildUrl(2, origUrl)
            } else {
              MessageTypeResolver.Builder.extractImageUrl(localUrl)
            }
          }
          file.linkToFile = linkToFile
        }
      } else if (origUrl != null) {
        file.linkToFile = buildUrl(2, origUrl)
      }

      return file
    } else {
      null
    }
  }

  /**
   * 512 gives "512B", 1536 gives "1.5KB".
   */
  private fun Long.formatFileSize(): String {
    if (this < 1024) return "${this}B"
    // exp is capped at 4, so exp - 1 stays a valid index 0..3 into "KMGT"; the early return keeps
    // exp from being 0.
    val exp = minOf((Math.log(toDouble()) / Math.log(1024.0)).toInt(), 4)
    return String.format(Locale.US, "%.1f%sB", this / Math.pow(1024.0, exp.toDouble()), "KMGT"[exp - 1])
  }
}
