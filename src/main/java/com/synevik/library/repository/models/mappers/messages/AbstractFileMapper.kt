package com.synevik.library.repository.models.mappers.messages

import extensions.formatFileSize
import files.LocalUri
import image.buildUrl
import message.Message
import app.chat.message2.MessageTypeResolver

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
    // url wins over origUrl. Without either one, or without a type, the result is null.
    val fileUrl = url ?: origUrl
    // A missing size counts as zero bytes.
    val fileSize = size ?: 0L

    return if (fileUrl != null && type != null) {
      val file = Message.Attachment(
          url = fileUrl,
          name = filename,
          sizeString = fileSize.formatFileSize(),
          sizeInt = fileSize,
          uri = uri,
          type = Message.Attachment.AttachmentType.typeOf(url = fileUrl, name = filename)
      )

      // Only images can take their link from localUrl. Other files get a link only when origUrl is
      // present.
      if (file.type == Message.Attachment.AttachmentType.IMAGE) {
        // An image that already has a uri keeps it and gets no linkToFile.
        if (uri != null) {
          file.uri = uri
        } else {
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
              MessageTypeResolver.Builder.toDisplayUrl(localUrl)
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
}
