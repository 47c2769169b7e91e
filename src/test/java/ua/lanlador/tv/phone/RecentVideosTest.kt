/*
 * Checks the recent-videos screen, reached through drawer item 1. It recovers from a failed load
 * via the reload button, lists episodes under category headers, starts the player for a tapped
 * episode and shows the same list after recreation. A second test checks directly how
 * SectionedAdapter flattens sections into header and item rows.
 */
package ua.lanlador.tv.phone

import android.view.View
import android.widget.ListView
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.RecentEpisodesSection
import ua.lanlador.tv.core.ui.mobile.adapter.SectionedAdapter
import ua.lanlador.tv.core.ui.mobile.adapter.videoarchive.EpisodesAdapter
import ua.lanlador.tv.core.ui.player.PlayerActivity

class RecentVideosTest : DrawerTest() {

    @Test
    fun recentVideosInSectionsReloadPlayAndSurviveRecreation() {
        // The first request to the new-episodes path is made to answer 500, so the screen must
        // show its failure view before the reload button is used.
        server!!.failNext("/api/episodes/new", 500)
        val c = openDrawerItem(1)
        val failed = c.find<View>(R.id.loadFailedEmptyView)
        waitUntil { failed.visibility == View.VISIBLE }
        c.find<View>(R.id.reloadButton).performClick()
        val list = c.find<ListView>(R.id.videoShowsList)
        waitUntil { list.count > 0 }
        assertEquals(View.GONE, failed.visibility)

        var header = ""
        val headers = HashSet<String>()
        val items = (0 until list.count).map { list.adapter.getItem(it) }
        for (item in items) {
            // String items are section headers. Every Episode after a header must belong to that
            // category, compared in upper case because headers are upper-cased.
            if (item is String) header = item.also { headers += it }
            else assertEquals(header, (item as Episode).category!!.title.uppercase())
        }
        assertEquals(setOf("FAITH", "FAMILY"), headers)
        assertEquals(20, items.count { it is Episode })

        val p = items.indexOfFirst { (it as? Episode)?.uid == "bible-45" }
        // performItemClick needs a row view, so one is built from the adapter for position p.
        list.performItemClick(list.adapter.getView(p, null, list), p, p.toLong())
        val started = shadowOf(c.get()).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, started.component!!.className)
        assertTrue(started.getStringExtra(PlayerActivity.EXTRA_URL)!!.endsWith("/video/bible-45.mp4"))

        // recreate destroys and rebuilds the activity, so the list is looked up again and must
        // hold the same items in the same order.
        c.recreate()
        val restored = c.find<ListView>(R.id.videoShowsList)
        assertEquals(items, (0 until restored.count).map { restored.adapter.getItem(it) })
    }

    @Test
    fun sectionedAdapterPlacesHeadersAndItems() {
        val context = RuntimeEnvironment.getApplication()
        // A minimal Episode; only its uid is read by the assertions.
        fun ep(uid: String) = Episode(uid, uid, null, null, "", 0, DateTime(0), false, null, null, null)
        val adapter = SectionedAdapter(context, EpisodesAdapter(context), R.layout.item_archive_section, R.id.sectionTextView)
        // The expected result below has no "x" and no "OLD" row, so the later add replaces this
        // section instead of appending to it.
        adapter.add(arrayListOf(RecentEpisodesSection("old", arrayListOf(ep("x")))))
        adapter.add(arrayListOf(
            RecentEpisodesSection("Faith", arrayListOf(ep("a"), ep("b"))),
            RecentEpisodesSection("Empty", arrayListOf()),
            RecentEpisodesSection("Family", arrayListOf(ep("c")))))
        // Three sections give six rows: each section title becomes an upper-cased header, even
        // "Empty" with no episodes, followed by its episodes' uids.
        assertEquals(listOf("FAITH", "a", "b", "EMPTY", "FAMILY", "c"),
            (0 until adapter.count).map { (adapter.getItem(it) as? Episode)?.uid ?: adapter.getItem(it) })
        // Header rows report disabled and episode rows enabled, so only episodes respond to taps.
        assertEquals(listOf(false, true, true, false, false, true), (0 until adapter.count).map { adapter.isEnabled(it) })
    }
}
