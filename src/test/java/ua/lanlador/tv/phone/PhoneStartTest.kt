package ua.lanlador.tv.phone

import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.ui.mobile.activity.BaseActivity

class PhoneStartTest : AppTest() {

    @Test
    fun startsWithTimetable() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        waitUntil { activity.title == "Timetable" }
        assertEquals("Timetable", activity.title)
    }
}
