/*
 * Describes a file attachment that can be passed between Android components as a Parcelable.
 * Instances are made through the Builder, whose setters chain and whose build copies the builder's
 * current values into the private constructor. The Parcel constructor restores an attachment by
 * reading fields back in the same order writeToParcel writes them.
 */
package attachments

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import app.log.Logger

class Attachment private constructor(
    val title: String?,
    val fileSize: Long,
    val isExternal: Boolean,
    private val mimeType: String?,
    val url: String?,
    val thumbnail: Uri?
) : Parcelable {

    /**
     * The read order must mirror writeToParcel field for field: title, size, external flag, mime
     * type, url, thumbnail. Changing the order on only one side assigns values to the wrong
     * fields.
     */
    constructor(reader: Parcel) : this(
        reader.readString(),
        reader.readLong(),
        reader.readByte().toInt() != 0,
        reader.readString(),
        reader.readString(),
        reader.readParcelable(Uri::class.java.classLoader)
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flag: Int) {
        parcel.writeString(title)
        parcel.writeLong(fileSize)
        // The boolean travels as a byte, 1 for true and 0 for false, and is decoded by comparing
        // it with zero.
        parcel.writeByte(if (isExternal) 1.toByte() else 0.toByte())
        parcel.writeString(mimeType)
        parcel.writeString(url)
        parcel.writeParcelable(thumbnail, flag)
    }

    companion object CREATOR : Parcelable.Creator<Attachment> {
        override fun createFromParcel(parcel: Parcel): Attachment {
            return Attachment(parcel)
        }

        override fun newArray(size: Int): Array<Attachment?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Outside the builder the properties can only be read, and each setter returns the same
     * builder so calls can chain; an unset title stays an empty string and an unset size stays
     * zero.
     */
    class Builder {
        var title: String? = ""
            private set
        var mimeType: String? = null
            private set
        var fileSize: Long = 0
            private set
        var external = false
            private set
        var url: String? = null
            private set
        var thumbnail: Uri? = null
            private set
        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setFileSize(fileSize: Long): Builder {
            this.fileSize = fileSize
            return this
        }

        fun setExternal(external: Boolean): Builder {
            this.external = external
            return this
        }

        fun setThumbnail(thumbnail: Uri?): Builder {
            this.thumbnail = thumbnail
            return this
        }

        /**
         * A null url, or one matching neither pattern, is ignored and the earlier value kept; for
         * example "/files/photo.png" matches the path pattern, while "photo" matches neither,
         * since it has no leading slash and no dot.
         */
        fun setUrl(url: String?): Builder {
            Logger.debug("URLURL", "Supposed url: $url")
            // Accept only a local file path or a web address
            if (url != null && (Regex("^\\/(\\w*\\/)*(.*)\\..*").matches(url)
                        || Regex(
                    "(http:\\/\\/www\\.|https:\\/\\/www\\.|http:\\/\\/|https:\\/\\/)?[a-zA-Z0-9]+([\\-\\.]{1}[a-zA-Z0-9]+)*\\.[a-zA-Z]{2,5}(:[0-9]{1,5})?(?:\\/?\\S*)?"
                ).matches(url))
            ) {
                this.url = url
            }
            return this
        }

        /**
         * No field is checked here, so any unset value falls back to its builder default.
         */
        fun build(): Attachment {
            return Attachment(
                title,
                fileSize,
                external, mimeType, url, thumbnail
            )
        }
    }
}
