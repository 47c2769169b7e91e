package ua.lanlador.tv.core.utils

import androidx.appcompat.app.AppCompatActivity

/**
 * Sets the action bar's subtitle; null clears it.
 */
fun AppCompatActivity.setSubtitle(subtitle: String?) {
    // Does nothing when the activity has no action bar.
    supportActionBar?.subtitle = subtitle
}
