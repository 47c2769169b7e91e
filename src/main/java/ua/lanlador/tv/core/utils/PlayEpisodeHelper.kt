package ua.lanlador.tv.core.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.ui.mobile.view.DialogHelper
import ua.lanlador.tv.core.ui.player.PlayerUtils

object PlayEpisodeHelper {

    /**
     * A local video url plays in the app's player; otherwise the YouTube video opens in whatever
     * app takes it, or the no-YouTube alert shows when none does. An episode with neither shows
     * the noVideoEpisode toast.
     */
    fun openIn(context: Context, episode: Episode) {
        val downloadUrl = episode.downloadUrl
        val youtubeVideoUrl = episode.youtubeVideoUrl
        when {
            // An empty downloadUrl counts as none and falls through; for youtubeVideoUrl only null
            // does, so an empty one is still opened as a link.
            !downloadUrl.isNullOrEmpty() -> PlayerUtils.startPlayer(context, downloadUrl)
            youtubeVideoUrl != null -> {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(youtubeVideoUrl))
                // A null result means no installed app takes the link, and startActivity would
                // throw ActivityNotFoundException.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                } else {
                    DialogHelper.showNoYoutubeAlert(context, R.string.youtubePlayMarketURL)
                }
            }
            else -> Toast.makeText(context, R.string.noVideoEpisode, Toast.LENGTH_SHORT).show()
        }
    }
}
