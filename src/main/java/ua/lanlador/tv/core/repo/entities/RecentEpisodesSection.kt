/*
 * A named episode list that can be parceled. The writer puts a count before the episodes, writing
 * each one inline with Episode.writeToParcel, and the reader calls Episode.CREATOR that many
 * times.
 */
package ua.lanlador.tv.core.repo.entities

import android.os.Parcel
import android.os.Parcelable

data class RecentEpisodesSection(
    override var sectionName: String,
    override var itemsList: ArrayList<Episode>
) : Sectioned<Episode> {

    override fun getSectionTitle(): String = sectionName

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(sectionName)
        // The reader relies on this count, so a wrong value would misalign every field after it.
        out.writeInt(itemsList.size)
        for (x in itemsList) {
            x.writeToParcel(out, flags)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecentEpisodesSection> = object : Parcelable.Creator<RecentEpisodesSection> {
            override fun createFromParcel(parcel: Parcel) = RecentEpisodesSection(
                parcel.readString()!!,

                parcel.readInt().let { count ->
                    ArrayList<Episode>(count).apply {
                        for (x in 0 until count) {
                            this.add(Episode.CREATOR.createFromParcel(parcel))
                        }
                    }
                }
            )

            override fun newArray(size: Int): Array<RecentEpisodesSection?> {
                return arrayOfNulls(size)
            }
        }
    }
}
