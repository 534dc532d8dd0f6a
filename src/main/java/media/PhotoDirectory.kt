package media

import app.media.Media

/** A gallery folder: its name, the path of its newest item and its items. */
class PhotoDirectory(val title: String?, val coverPath: String?, val photos: List<Media>) : DocumentInfo(coverPath)
