/*
 * Carries one timetable entry so it can be passed through an Android Parcel.
 */
package ua.lanlador.tv.core.repo.net.data

import android.os.Parcel
import android.os.Parcelable
import org.joda.time.DateTime

data class TimetableRecord(var time: DateTime,
                           var showTitle: String,
                           var episodeTitle: String,
                           var episodeId: String) :Parcelable {

    /**
     * Not written to the parcel, so a record rebuilt by CREATOR always has this set to false.
     */
    @Transient
    var isCurrent = false

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The field order here must match the read order in createFromParcel; the DateTime goes
        // through Java serialization.
        parcel.writeSerializable(time)
        parcel.writeString(showTitle)
        parcel.writeString(episodeTitle)
        parcel.writeString(episodeId)
    }

    companion object CREATOR : Parcelable.Creator<TimetableRecord> {
        override fun createFromParcel(parcel: Parcel): TimetableRecord {
            return TimetableRecord(parcel.readSerializable() as DateTime,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<TimetableRecord?> {
            return arrayOfNulls(size)
        }
    }
}
