package app.media

import media.DocumentInfo

/** An image or video of the device gallery; [type] is MediaStore's media type (1 image, 3 video). */
class Media(path: String?, val uri: String?, val type: Int) : DocumentInfo(path)
