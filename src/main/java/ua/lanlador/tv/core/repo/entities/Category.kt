/*
 * A category with titles keyed by language, passed between components as a Parcel. writeToParcel
 * and CREATOR must use the same order: uid, order, entry count, then key/value pairs.
 */
package ua.lanlador.tv.core.repo.entities

import android.os.Parcel
import android.os.Parcelable
import java.util.Locale
import ua.lanlador.tv.core.HopeApplication

data class Category(
        var uid: String,
        var order: Int = 0,
        /**
         * Maps language code (ISO 639-1) to Title
         */
        var titles: Map<String, String>
) : Parcelable {
    val title: String get() {
        val language = Locale.getDefault().language
        // Tries the device language, then the fallback_language resource, then uid. For example,
        // titles {en, ru} on a German device with fallback "en" gives the en title. This needs
        // HopeApplication.onCreate to have run first.
        return titles[language] ?: titles[HopeApplication.instance.fallbackLanguage] ?: uid
    }

    //<editor-fold desc="Parcelable">
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uid)
        out.writeInt(order)
        out.writeInt(titles.size)
        for ((key, value) in titles) {
            out.writeString(key)
            out.writeString(value)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun createFromParcel(parcel: Parcel): Category {
                return Category(parcel.readString()!!, parcel.readInt(), parcel.readInt().let { count ->
                    LinkedHashMap<String, String>(count).apply {
                        for (x in 0 until count) {
                            this.put(parcel.readString()!!, parcel.readString()!!)
                        }
                    }
                })
            }

            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }
        }
    }
    //</editor-fold>
}
