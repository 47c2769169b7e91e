package ua.lanlador.tv.core.ui.mobile.view

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri

import ua.lanlador.tv.core.R

/**
 * marketUrlRes names a string resource holding the store url.
 */
object DialogHelper {

    /**
     * Tells that the YouTube app is missing and offers its store page. The framework AlertDialog
     * is used because the TV activities have a Leanback theme, not an AppCompat one.
     */
    fun showNoYoutubeAlert(context: Context, marketUrlRes: Int) {
        // The url is read only when Install is tapped; if no app can open it, the tap only closes
        // the dialog.
        AlertDialog.Builder(context)
            .setTitle(R.string.no_youtube_title)
            .setMessage(R.string.no_youtube_message)
            .setPositiveButton(R.string.install) { _, _ ->
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(context.getString(marketUrlRes)))
                // Without a store or browser there is nothing to open the link with.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
            }
            .setNegativeButton(R.string.cancel) { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }
}
