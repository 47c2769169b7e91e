/*
 * Checks the TV episodes grid for one show. It covers paging through a load-more card, failed and
 * empty pages, opening an episode, and leaving mid-load. Each activity is built from an intent
 * carrying a Show whose uid chooses the test server's data. spinner, fragment and error inspect
 * the attached fragments.
 */
package ua.lanlador.tv.tv

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.leanback.widget.ArrayObjectAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.tv.activity.DetailsActivity
import ua.lanlador.tv.core.ui.tv.activity.EpisodesActivity
import ua.lanlador.tv.core.ui.tv.fragment.EpisodesFragment
import ua.lanlador.tv.core.ui.tv.fragment.ErrorFragment
import ua.lanlador.tv.core.ui.tv.fragment.SpinnerFragment

class TvEpisodesTest : AppTest() {

    private fun build(uid: String) = Robolectric.buildActivity(EpisodesActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), EpisodesActivity::class.java)
            .putExtra("show", Show(uid, uid, "", "", null, null, null)))

    private fun episodes(uid: String) = build(uid).setup().get()

    private fun EpisodesActivity.spinner() = supportFragmentManager.fragments.any { it is SpinnerFragment }

    private fun EpisodesActivity.fragment() = supportFragmentManager.fragments.filterIsInstance<EpisodesFragment>().single()

    private fun EpisodesActivity.error() = supportFragmentManager.fragments.filterIsInstance<ErrorFragment>().firstOrNull()

    @Test
    fun pagesLoadMoreAndOpenEpisode() {
        val a = episodes("bible")
        val f = a.fragment()
        val grid = f.adapter as ArrayObjectAdapter
        // Clicks the last grid item, which is the load-more card while more pages remain.
        val loadMore = { f.onItemClicked(null, grid.get(grid.size() - 1), null, null) }
        // The first page gives 20 episodes plus the load-more card.
        waitUntil { grid.size() == 21 && !a.spinner() }

        server!!.failNext("/api/shows/bible/episodes", 500)
        loadMore()
        waitUntil { a.error() != null && !a.spinner() }
        // A failed page leaves the grid as it was, load-more card included.
        assertEquals(21, grid.size())
        // The next pages grow the grid from 21 to 41 to 46, each time still ending with the
        // load-more card.
        for (size in listOf(41, 46)) {
            loadMore()
            // Runs pending fragment transactions so the spinner is attached right after the click.
            a.supportFragmentManager.executePendingTransactions()
            assertTrue(a.spinner())
            waitUntil { grid.size() == size && !a.spinner() }
            assertTrue(grid.get(size - 1) is EpisodesFragment.CardLoadMoreItems)
        }
        // This click brings no more episodes, so the load-more card goes and 46 − 1 = 45 episodes
        // remain, newest number first.
        loadMore()
        waitUntil { grid.size() == 45 && !a.spinner() }
        val uids = grid.unmodifiableList<Episode>().map { it.uid }
        assertEquals((45 downTo 1).map { "bible-%02d".format(it) }, uids)

        f.onItemClicked(null, grid.get(0), null, null)
        val details = shadowOf(a).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component!!.className)
        // The details intent carries the clicked episode and the show it belongs to.
        assertEquals(grid.get(0), details.getParcelableExtra<Episode>("episode"))
        assertEquals("bible", details.getParcelableExtra<Show>("show")!!.uid)
    }

    @Test
    fun emptyPageShowsDismissableError() {
        // This show answers with an empty page, which shows ErrorFragment. Its button removes it.
        val a = episodes("kids")
        waitUntil { a.error() != null && !a.spinner() }
        a.error()!!.requireView().findViewById<View>(R.id.button).performClick()
        waitUntil { a.error() == null }
    }

    @Test
    fun leavingWhileLoadingStopsTheLoadWithoutCrash() {
        // Created and started but not resumed, with the first page load under way.
        val c = build("bible").create().start()
        val grid = c.get().fragment().adapter
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        var crash: Throwable? = null
        // Exceptions reaching this thread's handler are recorded for the check below. The original
        // handler is restored in finally.
        thread.setUncaughtExceptionHandler { _, e -> crash = e }
        try {
            c.stop().destroy()
            // Idling about a second in short steps gives a late result time to arrive and be
            // posted.
            repeat(50) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) } // the page would have come
        } finally {
            thread.uncaughtExceptionHandler = handler
        }
        assertNull(crash)
        // The grid stays empty, so no page was added after the activity was destroyed.
        assertEquals(0, grid.size())
    }
}
