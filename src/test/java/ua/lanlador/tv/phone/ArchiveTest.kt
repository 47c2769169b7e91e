/*
 * Drives the phone UI's video archive against the stub API: the tabbed pager of show grids, a
 * show's paged episode list, and what tapping an episode does. The helpers open the archive and
 * then a show, and wait on the main looper until the views hold data, so each test starts from a
 * loaded screen. The last test checks ShowsTabsAdapter directly, with an activity that is built
 * but not started.
 */
package ua.lanlador.tv.phone

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import android.widget.ListView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import timber.log.Timber
import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Category
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.mobile.activity.BaseActivity
import ua.lanlador.tv.core.ui.mobile.adapter.ShowsTabsAdapter
import ua.lanlador.tv.core.ui.mobile.adapter.videoarchive.ShowsAdapter
import ua.lanlador.tv.core.ui.mobile.fragment.ShowsFragment
import ua.lanlador.tv.core.ui.player.PlayerActivity
import ua.lanlador.tv.core.utils.PlayEpisodeHelper

/** Video archive, a show's episodes and playing them. */
class ArchiveTest : DrawerTest() {

    /** The grid of the first tab (Faith: bible, morning). */
    private fun grid(c: ActivityController<BaseActivity>): RecyclerView = c.get().supportFragmentManager
        .findFragmentById(R.id.container)!!.childFragmentManager.fragments[0].requireView().findViewById(R.id.videoCategoriesList)

    /**
     * Opens drawer item 3 and returns only once the pager has pages and the first grid has laid
     * out children, since the tests below rely on both.
     */
    private fun archive() = openDrawerItem(3).also { c ->
        waitUntil { c.find<ViewPager>(R.id.programsViewPager).adapter!!.count > 0 && grid(c).childCount > 0 }
    }

    /**
     * Clicks the grid cell at position and waits until the action bar subtitle is set, which
     * happens once the show is open.
     */
    private fun openShow(c: ActivityController<BaseActivity>, position: Int) = c.also {
        grid(c).findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        waitUntil { c.get().supportActionBar!!.subtitle != null }
    }

    /**
     * Looked up anew on each call, so it finds the current list after a recreation or a reload.
     */
    private fun list(c: ActivityController<BaseActivity>) = c.find<ListView>(R.id.videoShowsList)

    @Test
    fun archiveShowsTabsOfGridsAndOpensShow() {
        val c = archive()
        val tabs = c.find<TabLayout>(R.id.pagerTabStrip)
        assertEquals(listOf("Faith", "Family"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(listOf("bible", "morning"), (grid(c).adapter as ShowsAdapter).shows.map { it.uid })
        val layout = grid(c).layoutManager as GridLayoutManager
        assertEquals(2, layout.spanCount)
        // The same layout manager goes from two columns in portrait to three in landscape.
        c.configurationChange(Configuration(c.get().resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        assertEquals(3, layout.spanCount)
        // After recreation the pager still has both category pages.
        c.recreate()
        assertEquals(2, c.find<ViewPager>(R.id.programsViewPager).adapter!!.count)
        openShow(c, 0)
        assertEquals("Библия для всех", c.get().supportActionBar!!.subtitle)
        // The first page of episodes holds twenty items.
        waitUntil { list(c).count == 20 }
    }

    @Test
    fun showEpisodesReloadThenLoadPageByPageUntil404() {
        val logged = CopyOnWriteArrayList<String>()
        val tree = object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { logged += message }
        }
        // Collects every logged message so the test can wait for the end-of-list log.
        Timber.plant(tree)
        // The first request for bible's episodes fails with 500, so the show opens onto the
        // load-failed view and its reload button.
        server!!.failNext("/api/shows/bible/episodes", 500)
        val c = openShow(archive(), 0)
        val failed = c.find<View>(R.id.loadFailedEmptyView)
        waitUntil { failed.visibility == View.VISIBLE }
        c.find<View>(R.id.reloadButton).performClick()
        waitUntil { list(c).count == 20 }
        // Selecting the last row makes the list ask for the next page: 20 grows to 40, then the
        // stub's last page adds 5 for 45.
        for (total in listOf(40, 45)) {
            list(c).setSelection(list(c).count - 1)
            waitUntil { list(c).count == total }
        }
        // at the end of 45 the list asks for offset 60: the stub answers 404
        waitUntil { logged.any { it.startsWith("No more episodes") } }
        // Uprooted before the asserts so the tree stops collecting messages once this test is done
        // with them.
        Timber.uproot(tree)
        // The 404 ends paging without adding rows and without showing the failed view.
        assertEquals(45, list(c).count)
        assertEquals(View.GONE, failed.visibility)
    }

    @Test
    fun playEpisodeLocallyOnYoutubeOrNotAtAll() {
        // Position 1 is morning, whose episode list holds three rows.
        val c = openShow(archive(), 1)
        waitUntil { list(c).count == 3 }
        // Finds the row for uid and clicks it through the ListView's item-click path. The child
        // index is the position minus the first visible one, because only visible rows have child
        // views.
        fun tap(uid: String) = list(c).run {
            val p = (0 until count).first { (adapter.getItem(it) as Episode).uid == uid }
            performItemClick(getChildAt(p - firstVisiblePosition), p, p.toLong())
        }
        // morning-3 has neither url, so only the toast appears.
        tap("morning-3")
        assertEquals(c.get().getString(R.string.noVideoEpisode), ShadowToast.getTextOfLatestToast())
        // morning-1 has only a YouTube url, and nothing resolves it yet, so the no-YouTube alert
        // shows.
        tap("morning-1")
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing)
        val youtube = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=stubYtId001"))
        // Registers an activity for exactly this intent, so resolveActivity succeeds and the next
        // tap starts it instead of the alert.
        shadowOf(c.get().packageManager).addResolveInfoForIntent(youtube,
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "yt"; name = "yt.Player" } })
        tap("morning-1")
        val started = shadowOf(c.get()).nextStartedActivity
        assertEquals(youtube.action to youtube.data, started.action to started.data)
        // kitchen-2 has a local url and a YouTube id: the local url wins
        PlayEpisodeHelper.openIn(c.get(), runBlocking { HopeApplication.instance.hopeClient.requestEpisode("kitchen-2") })
        // The local url reaches PlayerActivity through EXTRA_URL.
        assertTrue(shadowOf(c.get()).nextStartedActivity.getStringExtra(PlayerActivity.EXTRA_URL)!!.endsWith("/kitchen-2.mp4"))
    }

    @Test
    fun tabsFollowCategoryOrderAndMergeShowsOfOneOrder() {
        // The adapter needs only a FragmentManager, so the activity is built but never started.
        val adapter = ShowsTabsAdapter(Robolectric.buildActivity(FragmentActivity::class.java).get().supportFragmentManager)
        fun cat(title: String, order: Int) = Category(title, order, mapOf("en" to title))
        // b and b2 share title B and order 10. The tabs sort by order, B (10), A (20), C (30), and
        // the two order-10 categories become one tab.
        val categories = mapOf("a" to cat("A", 20), "b" to cat("B", 10), "b2" to cat("B", 10), "c" to cat("C", 30))
        adapter.init(categories, categories.mapValues { (k, v) -> arrayListOf(Show(k, k, "", "", null, null, v)) })
        assertEquals(listOf("B", "A", "C"), (0 until adapter.count).map { adapter.getPageTitle(it) })
        // Tab 0's fragment carries the shows of both order-10 categories in its PROGRAMS_DATA
        // argument.
        val merged = adapter.getItem(0).requireArguments().getParcelableArrayList<Show>(ShowsFragment.PROGRAMS_DATA)!!
        assertEquals(setOf("b", "b2"), merged.map { it.uid }.toSet())
    }
}
