package ua.lanlador.tv

import android.os.Looper
import java.net.BindException
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.StubApiServer

/**
 * Base of the tests: the app runs under Robolectric against the stub API server on the port its settings name.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    @Before
    fun startServer() {
        if (server == null) {
            server = try {
                StubApiServer.start(PORT)
            } catch (e: BindException) {
                null // already started by an earlier sandbox of this JVM
            }
        }
    }

    /** Runs the main looper while the app's requests finish, until [condition] holds. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }

    companion object {
        const val PORT = 8089
        var server: StubApiServer? = null
    }
}
