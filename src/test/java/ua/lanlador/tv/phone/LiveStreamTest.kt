/*
 * Starts the player for the configured stream URL and checks that PlayerActivity loads that URI
 * and drops its player once the activity stops. The intent that startPlayer sends is captured from
 * the application shadow and fed to a Robolectric-built PlayerActivity.
 */
package ua.lanlador.tv.phone

import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.ui.player.PlayerActivity
import ua.lanlador.tv.core.ui.player.PlayerUtils

class LiveStreamTest : AppTest() {

    @Test
    fun liveStreamPlaysInPlayerUntilStopped() {
        val app = RuntimeEnvironment.getApplication()
        val url = app.getString(R.string.videoURL)
        PlayerUtils.startPlayer(app, url)
        val c = Robolectric.buildActivity(PlayerActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        val player = c.get().player!!
        assertEquals(Uri.parse(url), player.currentMediaItem!!.playbackProperties!!.uri)
        c.stop()
        assertNull(c.get().player)
    }
}
