/*
 * Checks how the back key acts in BaseActivity on a phone. It closes an open drawer, asks for a
 * second press at the root screen, and pops a drawer-opened screen back to the timetable. It also
 * returns from the player with the drawer selection kept. Each test builds the activity through
 * Robolectric and drives the paused main looper by hand, so delayed posts and fragment
 * transactions run only when the test idles it.
 */
package ua.lanlador.tv.phone

import android.os.Looper
import androidx.drawerlayout.widget.DrawerLayout
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.ui.mobile.activity.BaseActivity
import ua.lanlador.tv.core.ui.mobile.fragment.ShowsTabsFragment
import ua.lanlador.tv.core.ui.mobile.fragment.TimetableFragment
import ua.lanlador.tv.core.ui.player.PlayerActivity

class BackTest : AppTest() {

    private val activity by lazy { Robolectric.buildActivity(BaseActivity::class.java).setup().get() }
    private val slider by lazy { activity.findViewById<MaterialDrawerSliderView>(R.id.slider) }
    private val mainLooper = shadowOf(Looper.getMainLooper())

    @Test
    fun backClosesOpenDrawer() {
        val drawer = activity.findViewById<DrawerLayout>(R.id.root)
        drawer.openDrawer(slider, false)
        assertTrue(drawer.isDrawerOpen(slider))
        activity.onBackPressed()
        // Fifty steps of 20 ms move looper time on by one second. computeScroll is called by hand
        // because no drawing pass runs here to advance the drawer's settling.
        repeat(50) { mainLooper.idleFor(Duration.ofMillis(20)); drawer.computeScroll() } // runs the slide
        assertFalse(drawer.isDrawerOpen(slider))
        // Back on an open drawer must only close it, not count as the first of the two exit
        // presses.
        assertEquals(0, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
    }

    @Test
    fun rootAsksToPressTwiceWithin2s() {
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.toExitPressTwiceMsg), ShadowToast.getTextOfLatestToast())
        // 2100 ms is past the two-second window, so this press counts as a new first press and
        // shows the toast again, giving a count of 2.
        mainLooper.idleFor(Duration.ofMillis(2100))
        activity.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(activity.isFinishing)
        // 1900 ms after the second press is inside the window, so this third press finishes the
        // activity.
        mainLooper.idleFor(Duration.ofMillis(1900))
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun backPopsFragmentAndDrawerSelection() {
        // Selecting identifier 3 with listeners fired opens ShowsTabsFragment. The idle lets that
        // fragment transaction commit before the check.
        slider.setSelection(3L, true)
        mainLooper.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is ShowsTabsFragment)
        activity.onBackPressed()
        mainLooper.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is TimetableFragment)
        // Back also moves the drawer highlight back to identifier 2, the timetable item.
        assertEquals(listOf(2L), slider.selectExtension.selectedItems.map { it.identifier })
        assertEquals(0, ShadowToast.shownToastCount())
    }

    @Test
    fun onlineItemPlaysStreamAndBackKeepsSelection() {
        slider.setSelection(3L, true)
        mainLooper.idle()
        // Adapter position 1 is the Online item. It is not selectable, so the click starts the
        // player instead of replacing the fragment.
        slider.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        mainLooper.idle()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, player.component?.className)
        assertEquals(activity.getString(R.string.videoURL), player.getStringExtra(PlayerActivity.EXTRA_URL))
        // One back press still lands on the timetable with item 2 selected, so the Online click
        // changed neither the back stack nor the selection.
        activity.onBackPressed()
        mainLooper.idle()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is TimetableFragment)
        assertEquals(listOf(2L), slider.selectExtension.selectedItems.map { it.identifier })
    }
}
