/*
 * Shows the app's settings screen from the settings XML resource and adjusts some of its "about"
 * entries. onCreate loads the preferences, fills in the version summary and requests an options
 * menu, and then removes the reload item from that menu. Clicks on the rate and write-to-developer
 * entries change the entry's intent before the default handling launches it. A shared-preference
 * listener is registered in onResume and removed in onPause, so it only runs while the screen is
 * in the foreground.
 */
package ua.lanlador.tv.core.ui.mobile.fragment

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.utils.setSubtitle

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Returns a fixed version string, which is used both as the version summary and in the
     * feedback mail subject.
     */
    private fun appVersion(): String = "2.4.5.239"

    private fun setAboutSummary() {
        val appVersionPreference = findPreference<Preference>("pref_about_version")
        appVersionPreference?.summary = appVersion()
    }

    /**
     * Left empty because the preferences are added from the resource in onCreate instead.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addPreferencesFromResource(R.xml.settings)

        setAboutSummary()

        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Drops the reload item from the menu before the default handling runs.
        menu.removeItem(R.id.action_item_reload)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onPause() {
        super.onPause()
        preferenceScreen.sharedPreferences.unregisterOnSharedPreferenceChangeListener(this)
    }

    @Suppress("DEPRECATION")
    override fun onPreferenceTreeClick(preference: Preference): Boolean {
        // Both branches only edit the preference's intent, and the final super call then handles
        // the click, except when no mail app is found.
        if (preference.key == "pref_about_rate") {
            val intent = preference.intent
            // Fall back to the alternative rate link when no app can handle the default one
            if (intent.resolveActivity(requireContext().packageManager) == null) {
                intent.data = Uri.parse(getString(R.string.pref_about_rate_link_alt))
                preference.intent = intent
            }
        } else if (preference.key == "pref_about_write_to_dev") {
            val intent = preference.intent
            // Builds a plain-text mail addressed to both the vendor and developer addresses, with
            // the app version in the subject and the Android release, manufacturer and model in
            // the body.
            intent.type = "text/plain"
            intent.putExtra(
                Intent.EXTRA_EMAIL,
                arrayOf(
                    getString(R.string.pref_about_write_to_vendor_mail),
                    getString(R.string.pref_about_write_to_dev_mail)
                )
            )
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.pref_about_write_to_dev_subject, appVersion()))
            intent.putExtra(
                Intent.EXTRA_TEXT,
                "---------------------\n" +
                        "Android: ${Build.VERSION.RELEASE}\n" +
                        "Manufacturer: ${Build.MANUFACTURER}\n" +
                        "Model: ${Build.MODEL}\n" +
                        "---------------------\n\n"
            )
            // When no app can send the mail, a toast is shown and true is returned, which marks
            // the click as handled so the default handling does not try to start the intent.
            if (intent.resolveActivity(requireContext().packageManager) == null) {
                Toast.makeText(context, getString(R.string.noEmailClientMsg), Toast.LENGTH_LONG).show()
                return true
            }
        }
        return super.onPreferenceTreeClick(preference)
    }

    override fun onResume() {
        super.onResume()
        preferenceScreen.sharedPreferences.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // Only the version key refreshes its summary, and other keys are ignored.
        if (key == "pref_about_version") {
            setAboutSummary()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setTitle(R.string.menu_settings)
        (activity as AppCompatActivity).setSubtitle(null)
    }

    companion object {
        const val ID = 4L
    }

}
