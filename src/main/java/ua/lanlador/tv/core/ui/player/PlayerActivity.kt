/*
 * Turns the EXTRA_URL extra into a media source and hands a new player to the layout's PlayerView
 * on each start, while each stop detaches the view and releases that player. initializePlayer and
 * releasePlayer are paired through the player field, which is null whenever no player is held. A
 * missing extra leaves the screen without a player, and the stop that follows only clears the
 * view.
 */
package ua.lanlador.tv.core.ui.player

import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util

import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.databinding.PlayerActivityBinding

/**
 * Plays the url passed in EXTRA_URL: HLS for the live stream's playlist, a progressive file
 * otherwise. The player exists between onStart and onStop.
 */
class PlayerActivity : AppCompatActivity() {

    private lateinit var binding: PlayerActivityBinding

    /**
     * Visible within the module, and null before the first start, after each stop, and whenever
     * the intent carried no url.
     */
    internal var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PlayerActivityBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun onStart() {
        super.onStart()
        initializePlayer()
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    private fun initializePlayer() {
        // Without the extra the method returns before building anything, so player stays null.
        val url = intent.getStringExtra(EXTRA_URL) ?: return
        val uri = Uri.parse(url)

        // Every HTTP request of the player carries the app's user agent.
        val dataSourceFactory = DefaultHttpDataSource.Factory()
            .setUserAgent(HopeApplication.instance.userAgent)
        val mediaItem = MediaItem.fromUri(uri)
        // The type is inferred from the uri alone: a path ending in .m3u8 is taken as HLS, and
        // anything else, such as an .mp4 file, is read as progressive.
        val mediaSource: MediaSource = if (Util.inferContentType(uri) == C.TYPE_HLS) {
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        } else {
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        }

        player = SimpleExoPlayer.Builder(this).build().also {
            it.setMediaSource(mediaSource)
            it.prepare()
            it.playWhenReady = true
            binding.playerView.player = it
        }
    }

    private fun releasePlayer() {
        // The view is detached first so it never holds a player that has been released.
        binding.playerView.player = null
        player?.release()
        player = null
    }

    companion object {
        const val EXTRA_URL = "url"
    }
}
