/*
 * Holds one emoji record as Gson reads it from JSON: shortcode aliases, category, description,
 * version fields and HTML-entity forms of the emoji. Setting the emoji property recomputes
 * decimalSurrogateHtml through the inherited toHtmlEntities. The Parcel constructor and
 * writeToParcel move the record between Android components, so both must handle the same fields in
 * the same order.
 */
package emoji

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * This class is responsible for representing a single emoji.
 */
class Emoji : EmojiEncoder, Parcelable {
    /**
     * The shortcode aliases of the emoji
     */
    @SerializedName("aliases")
    var aliases: List<String> = emptyList()
        private set
    @SerializedName("category")
    var category = ""
        private set
    @SerializedName("description")
    var description = ""
        private set
    @SerializedName("tags")
    var tags: List<Any> = emptyList()
        private set
    @SerializedName("unicode_version")
    var unicodeVersion = ""
        private set
    @SerializedName("ios_version")
    var iosVersion: String = "";
    var decimalSurrogateHtml: String? = null
        private set
    var decimalHtml: String? = null
        private set
    var decimalHtmlShort: String? = null
        private set
    var hexHtml: String? = null
        private set
    var hexHtmlShort: String? = null
        private set

    @SerializedName("emoji")
    var emoji: String = ""
        set(value) {
            field = value
            // Keeps decimalSurrogateHtml in step with the emoji. For U+1F600 the high surrogate is
            // 0xF600/0x400 = 61 + 0xD800 = 55357 and the low one is 0xF600%0x400 = 512 + 0xDC00 =
            // 56832, which gives "&#55357;&#56832;".
            updateSurrogateHtml(value)
        }

    fun updateSurrogateHtml(emoji: String) {
        decimalSurrogateHtml = toHtmlEntities(emoji, false, true)
    }

    constructor()
    constructor(parcel: Parcel) : this() {
        // Reads fields in exactly the order writeToParcel writes them. A null list or string from
        // the parcel becomes empty here, while the five HTML forms stay nullable.
        aliases = parcel.createStringArrayList() ?: emptyList()

        category = parcel.readString() ?: ""
        description = parcel.readString() ?: ""
        iosVersion = parcel.readString() ?: ""
        unicodeVersion = parcel.readString() ?: ""
        decimalSurrogateHtml = parcel.readString()
        decimalHtml = parcel.readString()
        decimalHtmlShort = parcel.readString()
        hexHtml = parcel.readString()
        hexHtmlShort = parcel.readString()
    }

    /**
     * Returns 0 because the parcel carries no file descriptors.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(aliases)
        parcel.writeString(category)
        parcel.writeString(description)
        parcel.writeString(iosVersion)
        parcel.writeString(unicodeVersion)
        parcel.writeString(decimalSurrogateHtml)
        parcel.writeString(decimalHtml)
        parcel.writeString(decimalHtmlShort)
        parcel.writeString(hexHtml)
        parcel.writeString(hexHtmlShort)
    }

    override fun toString(): String {
        return "Emoji(aliases=$aliases, category='$category', description='$description', tags=$tags, unicodeVersion='$unicodeVersion', decimalSurrogateHtml=$decimalSurrogateHtml, decimalHtml=$decimalHtml, decimalHtmlShort=$decimalHtmlShort, hexHtml=$hexHtml, hexHtmlShort=$hexHtmlShort, emoji='$emoji')"
    }

    /**
     * Android uses the CREATOR name to find this object when it rebuilds Emoji instances from a
     * Parcel; newArray returns an array filled with nulls.
     */
    companion object CREATOR : Parcelable.Creator<Emoji> {

        override fun createFromParcel(parcel: Parcel): Emoji = Emoji(parcel)
        override fun newArray(size: Int): Array<Emoji?> = arrayOfNulls(size)
    }
}
