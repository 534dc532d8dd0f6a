/*
 * Describes a titled group of file extensions. Equality and hashing compare the array contents,
 * because a data class would otherwise compare the arrays by reference.
 */
package com.synevik.library.core.options.files

import java.io.Serializable

data class FileExtension(
        val title: String,
        val extensions: Array<String>) : Serializable {

    /**
     * Wraps a single extension in a one-element array.
     */
    constructor(title: String, extension: String) : this(title, arrayOf(extension))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as FileExtension

        if (title != other.title) return false
        if (!extensions.contentEquals(other.extensions)) return false

        return true
    }

    override fun hashCode(): Int {
        return title.hashCode() * 31 + extensions.contentHashCode()
    }

}
