package ua.lanlador.tv.core.ui.player

import android.app.Activity
import android.content.Context
import android.content.Intent

object PlayerUtils {

    /**
     * Opens the app's player for the url. A context that is not an activity needs a new task to
     * start one.
     */
    fun startPlayer(context: Context, url: String) {
        val intent = Intent(context, PlayerActivity::class.java).apply {
            putExtra(PlayerActivity.EXTRA_URL, url)
            if (context !is Activity) {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        }
        // Without FLAG_ACTIVITY_NEW_TASK, starting an activity from a non-activity context throws
        // AndroidRuntimeException.
        context.startActivity(intent)
    }
}
