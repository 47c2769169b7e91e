/*
 * Checks the repository entities. Every kind written in sequence into one Parcel reads back equal
 * and in the same order. A Category's title chooses its name by the default locale and falls back
 * when that name is missing.
 */
package ua.lanlador.tv.data

import android.os.Parcel
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.repo.entities.Category
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.RecentEpisodesSection
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.repo.net.data.TimetableRecord

class EntitiesTest : AppTest() {

    private val time = DateTime(2026, 12, 12, 10, 0, DateTimeZone.forID("Europe/Kiev"))
    private val cat = Category("faith", 1, mapOf("ru" to "Вера", "en" to "Faith"))
    /**
     * Episodes differ only in category, so both a set and a null category cross the parcel.
     */
    private fun episode(category: Category?) =
        Episode("e1", "T", null, "img", "A", 5, time, true, null, "yt", category)

    @Test
    fun parcelablesSurviveAParcel() {
        val all = listOf(cat, episode(cat), episode(null), Show("s", "T", "D", "F", "c", null, cat),
            Show("s", "T", "D", "F", null, "b", null), TimetableRecord(time, "S", "E", "c"),
            RecentEpisodesSection("Faith", arrayListOf(episode(cat), episode(null))))
        val parcel = Parcel.obtain()
        all.forEach { parcel.writeParcelable(it, 0) }
        // Rewinding to 0 makes the reads follow the writes in order, and each read relies on the
        // class name written with its value.
        parcel.setDataPosition(0)
        all.forEach { assertEquals(it, parcel.readParcelable(javaClass.classLoader)) }
        parcel.recycle()
    }

    @Test
    fun categoryTitleFallsBackToSettingThenUid() {
        val saved = Locale.getDefault()
        try {
            Locale.setDefault(Locale("uk"))
            // Under locale uk: a uk entry wins, without one the ru entry is used, and with only an
            // en entry the uid faith comes back instead of the en title.
            assertEquals(listOf("Віра", "Вера", "faith"),
                listOf(mapOf("uk" to "Віра", "ru" to "Вера"), cat.titles, mapOf("en" to "Faith"))
                    .map { Category("faith", 1, it).title })
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion fails.
            Locale.setDefault(saved)
        }
    }
}
