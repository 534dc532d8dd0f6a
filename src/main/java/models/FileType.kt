package models

import androidx.annotation.DrawableRes

/** A kind of document, known by its file extensions. */
data class FileType(val label: String, @DrawableRes val iconRes: Int, val extensions: List<String>)
