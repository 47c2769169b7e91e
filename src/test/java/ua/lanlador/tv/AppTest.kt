package ua.lanlador.tv

import android.net.Uri
import android.os.Looper
import java.net.BindException
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubApiServer
import ua.lanlador.tv.core.R

/**
 * Base of the tests: the app runs under Robolectric against the stub API server on the port its settings name.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startServer() {
        // server lives in the companion, so it starts once per JVM and stays up for every test
        // class; nothing stops it.
        if (server == null) {
            server = try {
                val app = RuntimeEnvironment.getApplication()
                // The port comes from apiMediaURL, so the app's API requests reach the stub
                // without any url override.
                StubApiServer.start(Uri.parse(app.getString(R.string.apiMediaURL)).port)
            } catch (e: BindException) {
                null // already started by an earlier sandbox of this JVM
            }
        }
    }

    /** Runs the main looper while the app's requests finish, until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Robolectric runs main-looper tasks only when the looper is idled, so callbacks the
            // app posts run here, between checks.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // Checked after the condition, so a condition met on the last pass still succeeds; a
            // timeout throws IllegalStateException.
            check(System.currentTimeMillis() < end) { "timed out" }
            // The pause leaves background threads time to finish their requests.
            Thread.sleep(20)
        }
    }

    companion object {
        var server: StubApiServer? = null
    }
}
