/*
 * Holds one show's text, image links and optional category, and lets it travel in an Android
 * Parcel. writeToParcel and the Parcel constructor must handle fields in the same order. The
 * category goes after an int flag that is 0 when it is absent, so reading checks the flag before
 * parsing a Category.
 */
package ua.lanlador.tv.core.repo.entities

import android.os.Parcel
import android.os.Parcelable

data class Show(
  var uid: String,
  override var title: String,
  override var description: String,
  var fullDescription: String,
  override var imageCover: String?,
  override var imageBackground: String?,
  var category: Category?
) : Parcelable, Card {
  /**
   * Reading fails if any of the first four strings is null, since each is asserted non-null with
   * !!.
   */
  constructor(parcel: Parcel) : this(
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString()!!,
    parcel.readString(),
    parcel.readString(),
    if (parcel.readInt() == 0) null else Category.CREATOR.createFromParcel(parcel)
  )

  override fun writeToParcel(parcel: Parcel, flags: Int) {
    parcel.writeString(uid)
    parcel.writeString(title)
    parcel.writeString(description)
    parcel.writeString(fullDescription)
    parcel.writeString(imageCover)
    parcel.writeString(imageBackground)
    parcel.writeInt(if (category == null) 0 else 1)
    category?.writeToParcel(parcel, flags)
  }

  override fun describeContents(): Int {
    return 0
  }

  companion object CREATOR : Parcelable.Creator<Show> {
    override fun createFromParcel(parcel: Parcel): Show {
      return Show(parcel)
    }

    override fun newArray(size: Int): Array<Show?> {
      return arrayOfNulls(size)
    }
  }
}
