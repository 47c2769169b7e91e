/*
 * Checks the TV episode details screen. The overview row holds the episode and a play action with
 * id 1, and the description fields show the episode's text. With no handler for the video link,
 * the play action starts nothing and shows a dialog whose positive button opens the store link.
 * Once a handler exists, it opens the video link. resolvable registers a dummy activity with a
 * VIEW filter for a URI scheme so the package manager finds a handler.
 */
package ua.lanlador.tv.tv

import android.app.AlertDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Looper
import android.widget.TextView
import androidx.leanback.widget.Action
import androidx.leanback.widget.DetailsOverviewRow
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.tv.activity.DetailsActivity
import ua.lanlador.tv.core.ui.tv.fragment.EpisodeDetailsFragment

class TvDetailsTest : AppTest() {

    private fun resolvable(scheme: String) = shadowOf(RuntimeEnvironment.getApplication().packageManager).run {
        val viewer = ComponentName("viewer", "viewer.$scheme")
        addActivityIfNotPresent(viewer)
        addIntentFilterForActivity(viewer, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme(scheme)
        })
    }

    @Test
    fun overviewAndPlayAction() {
        // The episode comes from the app's own client, so the screen gets the same data a real
        // request would return. runBlocking waits for the suspend call.
        val episode = runBlocking { HopeApplication.instance.hopeClient.requestEpisode("morning-1") }
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailsActivity::class.java)
            .putExtra("episode", episode).putExtra("show", Show("morning", "Morning Word", "", "", null, null, null))
        val a = Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()
        val f = a.supportFragmentManager.findFragmentById(R.id.details_fragment) as EpisodeDetailsFragment
        val row = f.adapter.get(0) as DetailsOverviewRow
        assertEquals(episode, row.item)
        val action = row.actionsAdapter.get(0) as Action
        assertEquals(1L, action.id)
        // The row's image loads asynchronously.
        waitUntil { row.imageDrawable != null }
        val text = { id: Int -> a.findViewById<TextView>(id).text.toString() }
        assertEquals("New Mercies", text(R.id.lb_details_description_title))
        assertEquals("Anna Smith", text(R.id.lb_details_description_subtitle))
        // Line breaks in the episode text are kept in the body.
        assertEquals("Every morning is new.\nLamentations 3.", text(R.id.lb_details_description_body))

        f.onActionClicked(action)
        // With no https handler yet, the click starts nothing and opens the dialog instead.
        assertNull(shadowOf(a).nextStartedActivity)
        val market = a.getString(R.string.youtubeTVPlayMarketURL)
        // A market handler must exist before the positive button is clicked, so the store intent
        // can start.
        resolvable("market")
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Lets work posted by the button click run before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Uri.parse(market), shadowOf(a).nextStartedActivity.data)

        val youtube = "https://www.youtube.com/watch?v=stubYtId001"
        // With an https handler registered, the same action now opens the episode's video link
        // directly.
        resolvable("https")
        f.onActionClicked(action)
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse(youtube), view.data)
    }
}
