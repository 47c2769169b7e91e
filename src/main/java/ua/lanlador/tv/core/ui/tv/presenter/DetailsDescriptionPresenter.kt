package ua.lanlador.tv.core.ui.tv.presenter

import androidx.leanback.widget.AbstractDetailsDescriptionPresenter

import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.utils.HtmlUtils

/**
 * The text part of an episode's details: title, author and the description as HTML.
 */
class DetailsDescriptionPresenter : AbstractDetailsDescriptionPresenter() {

    override fun onBindDescription(viewHolder: ViewHolder, item: Any) {
        // Any item other than Episode throws ClassCastException.
        val episode = item as Episode
        viewHolder.title.text = episode.title
        viewHolder.subtitle.text = episode.author
        // fromHtml takes a non-null String, so a missing description gives an empty body.
        viewHolder.body.text = HtmlUtils.fromHtml(episode.description ?: "")
    }
}
