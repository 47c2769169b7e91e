/*
 * Parcelable contract for a titled list, implemented by RecentEpisodesSection.
 */
package ua.lanlador.tv.core.repo.entities

import android.os.Parcelable

interface Sectioned<T> : Parcelable {
    val sectionName: String
    val itemsList: ArrayList<T>
    fun getSectionTitle(): String
}
