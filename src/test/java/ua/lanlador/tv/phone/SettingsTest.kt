/*
 * Checks the About entries of SettingsFragment, reached through drawer item 4. It covers the
 * version summary, the mail intent to the developers and the rate link with its fallback.
 * Robolectric's package manager starts with no handler for these intents, so tests register one
 * with resolvable to move the code onto its other branch.
 */
package ua.lanlador.tv.phone

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import androidx.preference.Preference
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import ua.lanlador.tv.AppTest
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.ui.mobile.activity.BaseActivity
import ua.lanlador.tv.core.ui.mobile.fragment.SettingsFragment

class SettingsTest : AppTest() {

    private lateinit var activity: BaseActivity
    private lateinit var settings: SettingsFragment

    /**
     * Runs before each test. Idling commits the fragment transaction so findFragmentById returns
     * the settings screen.
     */
    @Before
    fun openSettings() {
        activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        activity.findViewById<MaterialDrawerSliderView>(R.id.slider).setSelection(4L, true)
        shadowOf(Looper.getMainLooper()).idle()
        settings = activity.supportFragmentManager.findFragmentById(R.id.container) as SettingsFragment
    }

    /**
     * Clicks the preference with this key and returns the next intent the activity started, or
     * null if it started none.
     */
    private fun click(key: String): Intent? {
        settings.findPreference<Preference>(key)!!.performClick()
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Registers a dummy activity for the intent so a resolve query for it finds a handler.
     */
    private fun resolvable(intent: Intent) = shadowOf(activity.packageManager).addResolveInfoForIntent(intent,
        ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "app"; name = "app.Main" } })

    @Test
    fun showsVersionAndWritesToDevelopers() {
        assertEquals("2.4.5.239", settings.findPreference<Preference>("pref_about_version")!!.summary)
        // With no handler for plain-text ACTION_SEND, nothing starts and a toast reports the
        // missing mail client.
        assertNull(click("pref_about_write_to_dev"))
        assertEquals(activity.getString(R.string.noEmailClientMsg), ShadowToast.getTextOfLatestToast())

        resolvable(Intent(Intent.ACTION_SEND).setType("text/plain"))
        val mail = click("pref_about_write_to_dev")!!
        // Both recipients must be present in this order, and the subject must include the version
        // shown in the summary.
        assertArrayEquals(arrayOf("channel@example.org", "developers@example.org"),
            mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("2.4.5.239"))
    }

    @Test
    fun rateFallsBackToAltLinkOnlyWhenMarketIsMissing() {
        val market = activity.getString(R.string.pref_about_rate_link)
        resolvable(Intent(Intent.ACTION_VIEW, Uri.parse(market)))
        // While the market link resolves, the click opens it as is.
        assertEquals(market, click("pref_about_rate")!!.dataString)
        // Removing the handler registered under package "app" leaves the market link unresolvable,
        // so the click falls back to the alternative link.
        shadowOf(activity.packageManager).removeResolveInfosForIntent(
            Intent(Intent.ACTION_VIEW, Uri.parse(market)), "app")
        assertEquals(activity.getString(R.string.pref_about_rate_link_alt), click("pref_about_rate")!!.dataString)
    }
}
