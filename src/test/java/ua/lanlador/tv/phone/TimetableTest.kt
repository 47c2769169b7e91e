/*
 * Checks the phone timetable against a pinned clock. It covers the week strip, the day's seven
 * records and which one is current, item taps, failed and empty loads, and switching days
 * mid-load. Joda's clock is fixed in start and restored in resetClock, so code reading the current
 * time through Joda sees the chosen moment. records and current re-read the list adapter on every
 * access, so waitUntil can poll them while loads finish.
 */
package ua.lanlador.tv.phone

import android.os.Looper
import android.view.View
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.ui.mobile.activity.BaseActivity
import ua.lanlador.tv.core.ui.mobile.adapter.TimetableAdapter
import ua.lanlador.tv.core.ui.mobile.adapter.WeekCalendarAdapter

class TimetableTest : AppTest() {

    private lateinit var activity: BaseActivity
    private lateinit var list: ListView
    /**
     * A getter, not a stored value, so each read sees the adapter's list after the latest load.
     */
    private val records get() = (list.adapter as TimetableAdapter).programList
    /**
     * Indices of records flagged current: one for today's loaded day, none for another day.
     */
    private val current get() = records.indices.filter { records[it].isCurrent }

    @Before
    fun start() {
        // The clock must be fixed before the activity is built, because the first load takes today
        // from it.
        at(13, 0) // Wednesday
        activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        list = activity.findViewById(R.id.timetableList)
        waitUntil { records.size == 7 }
    }

    @After
    fun resetClock() = DateTimeUtils.setCurrentMillisSystem()

    /**
     * The zone is named explicitly, so the instant is the same local time whatever zone the test
     * machine uses.
     */
    private fun at(hour: Int, minute: Int) = DateTimeUtils.setCurrentMillisFixed(
        DateTime(2026, 12, 9, hour, minute, DateTimeZone.forID("Europe/Kiev")).millis)

    /**
     * Clicks an item using a view built from the adapter, as the list is never laid out here.
     */
    private fun AdapterView<*>.tap(position: Int) =
        performItemClick(adapter.getView(position, null, this), position, position.toLong())

    /**
     * Fires the toolbar reload action, which reloads the selected day.
     */
    private fun reload() = shadowOf(activity).clickMenuItem(R.id.action_item_reload)

    @Test
    fun showsTheDayMarksCurrentAndSwitchesDays() {
        val calendar = activity.findViewById<GridView>(R.id.calendar_view)
        val week = calendar.adapter as WeekCalendarAdapter
        // Seven consecutive days with the pinned day at index 3: three days before it and three
        // after.
        assertEquals((6..12).map { LocalDate(2026, 12, it) }, (0..6).map { week.getItem(it) })
        assertEquals(3, week.current)
        assertEquals(listOf("00:30", "06:00", "09:30", "12:00", "15:00", "18:30", "21:00"),
            records.map { it.time.toString("HH:mm") })
        assertEquals("Morning Word" to "New Mercies", records[1].showTitle to records[1].episodeTitle)
        // At 13:00 the last record already started is the 12:00 one, index 3, so only it is
        // current and only its row shows the red line.
        assertEquals(listOf(3), current)
        val redLine = { pos: Int -> list.adapter.getView(pos, null, list).findViewById<View>(R.id.currentRedLine) }
        assertEquals(View.VISIBLE to View.GONE, redLine(3).visibility to redLine(2).visibility)

        // Index 5 is two days after today. Its records must load and none can be current.
        calendar.tap(5)
        waitUntil { records.size == 7 && records[0].time.toLocalDate() == LocalDate(2026, 12, 11) }
        assertEquals(5, week.current)
        assertEquals(listOf<Int>(), current)
    }

    @Test
    fun tapsOpenEpisodeOrToastWhenNoVideo() {
        val noVideo = activity.getString(R.string.noVideoEpisode)
        // Record 2 has no episode code, so the toast appears at once.
        list.tap(2) // no episode code
        assertEquals(noVideo, ShadowToast.getTextOfLatestToast())
        list.tap(5) // kitchen-9: 404
        // The lookup for record 5 is asynchronous, so the test waits for the second toast.
        waitUntil { ShadowToast.shownToastCount() == 2 }
        assertEquals(noVideo, ShadowToast.getTextOfLatestToast())

        // Record 1 has an episode, whose details open in a fragment tagged EpisodeDetails once
        // loaded. Its title joins show and episode with ": ".
        list.tap(1)
        val fm = activity.supportFragmentManager
        waitUntil { fm.findFragmentByTag("EpisodeDetails")?.view != null }
        val sheet = fm.findFragmentByTag("EpisodeDetails")!!.requireView()
        assertEquals("Morning Word: New Mercies", sheet.findViewById<TextView>(R.id.episodeTitle).text.toString())
        assertEquals("Anna Smith", sheet.findViewById<TextView>(R.id.episodeAuthor).text.toString())
    }

    @Test
    fun failedLoadShowsFailureViewAndReloads() {
        val failed = activity.findViewById<View>(R.id.loadFailedEmptyView)
        // The next schedule request answers 500, so the reload must show the failure view and
        // clear the records.
        server!!.failNext("/schedule", 500)
        reload()
        waitUntil { failed.visibility == View.VISIBLE }
        assertEquals(0, records.size)
        activity.findViewById<View>(R.id.reloadButton).performClick()
        waitUntil { records.size == 7 }
        assertEquals(View.GONE, failed.visibility)
    }

    @Test
    fun currentRecordIsTheLastStartedOne() { // before the first, between two, after the last
        // Each triple is hour, minute and expected index. At 00:00 nothing has started yet, but
        // index 0 is still current. At 09:29 the 09:30 record has not begun, so 06:00 (index 1) is
        // current. At 23:00 the last record, index 6, is.
        for ((hour, minute, expected) in listOf(Triple(0, 0, 0), Triple(9, 29, 1), Triple(23, 0, 6))) {
            at(hour, minute)
            reload()
            waitUntil { records.size == 7 && current.isNotEmpty() }
            assertEquals(listOf(expected), current)
        }
    }

    @Test
    fun emptyDayEndsLoadingAndDayTappedWhileLoadingIsLoaded() {
        val progress = activity.findViewById<View>(R.id.programProgressBar)
        // An empty day must still end loading, which shows in the progress bar going away.
        server!!.failNext("/schedule", 200) // an empty day
        reload()
        waitUntil { records.isEmpty() && progress.visibility == View.GONE }

        reload()
        // The tap on day 5 lands while today's reload is in progress, and the result must be day
        // 5's records, not today's.
        shadowOf(Looper.getMainLooper()).idle() // Wednesday's load has started
        activity.findViewById<GridView>(R.id.calendar_view).tap(5)
        waitUntil { records.size == 7 && records[0].time.toLocalDate() == LocalDate(2026, 12, 11) }
    }
}
