/*
 * An episode shown as a Card and sent as a Parcel, with its Category nested inline. Both YouTube
 * URLs are derived from youtubeCode and are null when it is null.
 */
package ua.lanlador.tv.core.repo.entities

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class Episode(
    var uid: String,
    override var title: String?,
    override var description: String?,
    override val imageCover: String?,
    var author: String,
    var duration: Int = 0,
    var date: DateTime,
    var isHd: Boolean,
    var downloadUrl: String?,
    var youtubeCode: String?,
    var category: Category?

) : Parcelable, Card {
    /**
     * Computed once during construction, so later changes to youtubeCode do not update this URL or
     * youtubeVideoUrl.
     */
    val youtubeImgUrl: String? = youtubeCode?.let {
        "https://img.youtube.com/vi/" + it + "/hqdefault.jpg"
    }

    val youtubeVideoUrl: String? = youtubeCode?.let {
        "https://www.youtube.com/watch?v=" + it
    }

    override val imageBackground: String?
        get() = ""

    //<editor-fold desc="Parcelable">
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uid)
        out.writeString(title)
        out.writeString(description)
        out.writeString(imageCover)
        out.writeString(author)
        out.writeInt(duration)
        // DateTime is written with Java serialization, and the reader casts it back.
        out.writeSerializable(date)
        // Written as 1 or 0, and any nonzero value reads back as true.
        out.writeInt(if (isHd) 1 else 0)
        out.writeString(downloadUrl)
        out.writeString(youtubeCode)
        // A 1 or 0 flag tells the reader whether Category fields follow, so it can decide whether
        // to call Category.CREATOR.
        category?.let {
            out.writeInt(1)
            it.writeToParcel(out, flags)
        } ?: out.writeInt(0)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Episode> = object : Parcelable.Creator<Episode> {
            // Reads in exactly the write order. The !! on uid and author throws if either slot
            // holds null.
            override fun createFromParcel(parcel: Parcel) = Episode(
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readSerializable() as DateTime,
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else Category.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int): Array<Episode?> {
                return arrayOfNulls(size)
            }
        }
    }
    //</editor-fold>
}
