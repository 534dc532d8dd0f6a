/*
 * Holds a chat tag's id, name and color int. It is built either from an NTag or from a Parcel, and
 * written back to a Parcel in the same id, name, color order that the Parcel constructor reads.
 */
package chat

import android.graphics.Color
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import com.synevik.library.repository.models.remote.customer.NTag

class ChatTag() : Parcelable {

    private var tagId: Int = 0
    private var tagName: String = ""

    @ColorInt
    private var tagColor: Int = 0

    constructor(parcel: Parcel) : this() {
        tagId = parcel.readInt()
        tagName = parcel.readString() ?: ""
        tagColor = parcel.readInt()
    }

    constructor(item: NTag) : this() {
        this.tagId = item.id
        this.tagName = item.name ?: ""
        // A null color falls back to the fixed hex string; Color.parseColor throws
        // IllegalArgumentException on any string it cannot parse.
        this.tagColor = Color.parseColor(item.color ?: "#878080")
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(tagId)
        parcel.writeString(tagName)
        parcel.writeInt(tagColor)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChatTag> {
        override fun createFromParcel(parcel: Parcel): ChatTag {
            return ChatTag(parcel)
        }

        override fun newArray(size: Int): Array<ChatTag?> {
            return arrayOfNulls(size)
        }
    }


}
