/*
 * Plays the clicked list item through PlayEpisodeHelper, and quietly ignores any click whose
 * adapter item is not an Episode.
 */
package ua.lanlador.tv.core.listeners

import android.view.View
import android.widget.AdapterView
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.utils.PlayEpisodeHelper

class EpisodeItemClickListener : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val episode = parent.adapter.getItem(position) as? Episode ?: return
        PlayEpisodeHelper.openIn(view.context, episode)
    }
}
