/*
 * Shows one episode's details in a bottom sheet with a play button. newInstance packs the show
 * title and the episode into the arguments bundle, and onViewCreated reads them back to fill the
 * title, the HTML description, the author and the image. The play button hands the episode to
 * PlayEpisodeHelper.
 */
package ua.lanlador.tv.core.ui.mobile.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.os.bundleOf

import coil.Coil
import coil.request.ImageRequest

import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.floatingactionbutton.FloatingActionButton

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.utils.HtmlUtils
import ua.lanlador.tv.core.utils.PlayEpisodeHelper

class EpisodeDialogFragment : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_episode_dialog, container, false)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Fails if the fragment has no arguments or no episode under this key, so it has to be
        // created through newInstance.
        val episode: Episode = requireArguments().getParcelable(ARG_EPISODE)!!
        val showTitle = requireArguments().getString(ARG_SHOW_TITLE)

        // For example, a show titled "News" with an episode titled "Part 1" gives "News: Part 1".
        view.findViewById<TextView>(R.id.episodeTitle).text = "$showTitle: ${episode.title}"

        // With no description, the view keeps whatever text the layout gives it.
        if (episode.description != null) {
            view.findViewById<TextView>(R.id.episodeDescription).text = HtmlUtils.fromHtml(episode.description!!)
        }
        view.findViewById<TextView>(R.id.episodeAuthor).text = episode.author

        view.findViewById<ImageView>(R.id.episodeImage).apply {
            // Unlike the list rows, this request sets no placeholder or error image.
            Coil.imageLoader(context).enqueue(ImageRequest.Builder(context).data(episode.youtubeImgUrl).target(this).build())
        }

        view.findViewById<FloatingActionButton>(R.id.episodePlayButton).setOnClickListener {
            // The context is requested at click time rather than when the listener is set.
            PlayEpisodeHelper.openIn(requireContext(), episode)
        }
    }

    companion object {

        /**
         * Used both when writing the bundle in newInstance and when reading it in onViewCreated,
         * so the two always agree.
         */
        private const val ARG_SHOW_TITLE = "arg_show_title"
        private const val ARG_EPISODE = "arg_episode"

        fun newInstance(showTitle: String, episode: Episode): EpisodeDialogFragment {
            return EpisodeDialogFragment().apply {
                arguments = bundleOf(ARG_SHOW_TITLE to showTitle, ARG_EPISODE to episode)
            }
        }
    }
}
