/*
 * Checks the TV browse screen in MainActivity. It covers the rows and cards built from the shows
 * answer, background changes on selection, and card clicks starting the player or the episodes
 * screen. It also covers how failed and empty answers leave the spinner and error fragments. Rows
 * are Leanback ListRows whose adapters hold Show objects, and the tests call the fragment's
 * listeners directly instead of moving focus.
 */
package ua.lanlador.tv.tv

import android.graphics.drawable.BitmapDrawable
import androidx.core.content.res.ResourcesCompat
import androidx.leanback.app.BackgroundManager
import androidx.leanback.widget.ListRow
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.player.PlayerActivity
import ua.lanlador.tv.core.ui.tv.activity.EpisodesActivity
import ua.lanlador.tv.core.ui.tv.activity.MainActivity
import ua.lanlador.tv.core.ui.tv.fragment.ErrorFragment
import ua.lanlador.tv.core.ui.tv.fragment.SpinnerFragment
import ua.lanlador.tv.core.ui.tv.fragment.TVMainFragment
import ua.lanlador.tv.core.ui.tv.presenter.CardPresenter

class TvBrowseTest : AppTest() {

    private fun browse() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * True when any attached fragment is an instance of the given class.
     */
    private fun MainActivity.has(type: Class<*>) = supportFragmentManager.fragments.any { type.isInstance(it) }

    @Test
    fun rowsBackgroundAndClicks() {
        val a = browse()
        val f = a.supportFragmentManager.fragments.filterIsInstance<TVMainFragment>().single()
        // Loading is over once the rows adapter is set and the spinner fragment has been removed.
        waitUntil { f.adapter != null && !a.has(SpinnerFragment::class.java) }
        val rows = (0 until f.adapter.size()).map { f.adapter.get(it) as ListRow }
        val cards = rows.map { r -> (0 until r.adapter.size()).map { r.adapter.get(it) as Show } }
        // The Online row comes first, then one row per category.
        assertEquals(listOf("Online", "Faith", "Family"), rows.map { it.headerItem.name })
        assertEquals(listOf(listOf("online"), listOf("bible", "morning"), listOf("kitchen", "kids")),
            cards.map { row -> row.map { it.uid } })
        // Show cards in category rows are drawn by CardPresenter.
        assertTrue(rows[1].adapter.getPresenter(cards[1][0]) is CardPresenter)

        val bg = BackgroundManager.getInstance(a)
        f.onItemViewSelectedListener.onItemSelected(null, cards[1][0], null, rows[1])
        // Selecting a show card replaces the background asynchronously, so the wait polls for the
        // new drawable.
        waitUntil { bg.drawable != null && bg.drawable !is BitmapDrawable }
        f.onItemViewSelectedListener.onItemSelected(null, cards[0][0], null, rows[0])
        val default = ResourcesCompat.getDrawable(a.resources, R.drawable.default_background, null)!!
        // Selecting the Online card restores the default background. constantState is compared
        // because each getDrawable call returns a new instance.
        assertEquals(default.constantState, bg.drawable.constantState)

        // The Online card starts the player with the stream URL, while a show card opens
        // EpisodesActivity with that Show as the "show" extra.
        f.onItemViewClickedListener.onItemClicked(null, cards[0][0], null, rows[0])
        val player = shadowOf(a).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component!!.className)
        assertEquals(a.getString(R.string.videoURL), player.getStringExtra(PlayerActivity.EXTRA_URL))
        f.onItemViewClickedListener.onItemClicked(null, cards[1][1], null, rows[1])
        val episodes = shadowOf(a).nextStartedActivity
        assertEquals(EpisodesActivity::class.java.name, episodes.component!!.className)
        assertEquals(cards[1][1], episodes.getParcelableExtra<Show>("show"))
    }

    @Test
    fun failedAnswerHidesSpinnerEmptyAnswerShowsError() {
        // After a 500 answer the spinner must still be removed.
        server!!.failNext("/api/shows", 500)
        val failed = browse()
        waitUntil { !failed.has(SpinnerFragment::class.java) }
        // An empty 200 answer must show ErrorFragment and also remove the spinner.
        server!!.failNext("/api/shows", 200)
        val empty = browse()
        waitUntil { empty.has(ErrorFragment::class.java) && !empty.has(SpinnerFragment::class.java) }
    }
}
