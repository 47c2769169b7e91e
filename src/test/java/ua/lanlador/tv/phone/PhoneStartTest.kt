/*
 * Checks the phone start screen: the drawer's item order and initial selection, and that the
 * timetable is shown first. It also checks that the live player opens at launch only when the
 * online preference is set.
 */
package ua.lanlador.tv.phone

import androidx.preference.PreferenceManager
import com.mikepenz.materialdrawer.model.DividerDrawerItem
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.ui.mobile.activity.BaseActivity
import ua.lanlador.tv.core.ui.mobile.fragment.TimetableFragment
import ua.lanlador.tv.core.ui.player.PlayerActivity

class PhoneStartTest : AppTest() {

    @Test
    fun startsWithDrawerAndTimetable() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val slider = activity.findViewById<MaterialDrawerSliderView>(R.id.slider)
        val items = slider.itemAdapter.adapterItems
        // Items that are not PrimaryDrawerItem, such as the divider, map to null, which is why the
        // fifth expected entry is null.
        val names = items.map { (it as? PrimaryDrawerItem)?.name?.getText(activity) }
        assertEquals(listOf("Recent videos", "Online", "Timetable", "Video archive", null, "Settings"), names)
        assertTrue(items[4] is DividerDrawerItem)
        // Index 1 is Online, which is not selectable, so tapping it starts playback without moving
        // the highlight.
        assertFalse(items[1].isSelectable)
        // The timetable item, identifier 2, is the one selected at start.
        assertEquals(listOf(2L), slider.selectExtension.selectedItems.map { it.identifier })
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is TimetableFragment)
        // With the online preference absent, launching starts no other activity.
        assertEquals(null, shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun opensLiveStreamWhenSettingIsOn() {
        val app = RuntimeEnvironment.getApplication()
        // commit writes synchronously, so the value is stored before the activity below is built
        // and reads it during setup.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.pref_video_open_online), true).commit()
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PlayerActivity::class.java.name, intent.component?.className)
        assertEquals(app.getString(R.string.videoURL), intent.getStringExtra(PlayerActivity.EXTRA_URL))
    }
}
