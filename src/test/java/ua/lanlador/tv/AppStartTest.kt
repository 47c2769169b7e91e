/*
 * Checks what the application sets up at start: the running Application is the flavor class and
 * also the shared instance, the user agent and the client's zone come from string resources, and
 * the last planted Timber tree matches the build type.
 */
package ua.lanlador.tv

import com.google.firebase.crashlytics.FirebaseCrashlytics
import org.joda.time.DateTimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import ru.lanlador.tv.HopeTvRuApp
import timber.log.Timber
import ua.lanlador.tv.core.BuildConfig
import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.utils.CrashlyticsCrashReportingTree

class AppStartTest : AppTest() {

    @Test
    fun startsTheApplication() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is HopeTvRuApp)
        assertSame(app, HopeApplication.instance)
        assertTrue(HopeApplication.instance.userAgent.startsWith(app.getString(R.string.app_name) + "/"))
        assertEquals(DateTimeZone.forID(app.getString(R.string.appTimezone)), HopeApplication.instance.hopeClient.zone)
        val tree = Timber.forest().last()
        if (BuildConfig.BUILD_TYPE == "release") {
            assertTrue(tree is CrashlyticsCrashReportingTree)
            val e = IllegalStateException("app start")
            // An error log passes the tree's WARN threshold, so the exception must appear among
            // those recorded.
            Timber.e(e)
            assertTrue(e in FirebaseCrashlytics.getInstance().recordedExceptions)
        } else {
            assertEquals("debug", BuildConfig.BUILD_TYPE)
            assertTrue(tree is Timber.DebugTree)
        }
    }
}
