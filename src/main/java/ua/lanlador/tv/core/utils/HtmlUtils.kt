package ua.lanlador.tv.core.utils

import android.text.Spanned

import androidx.core.text.HtmlCompat

object HtmlUtils {

    /**
     * The HTML of an episode description as styled text.
     */
    fun fromHtml(html: String): Spanned =
        HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
