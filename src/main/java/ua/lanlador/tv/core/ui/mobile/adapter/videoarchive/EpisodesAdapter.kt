/*
 * Shows a list of episodes as archive video rows, each with title, HTML description, date and a
 * cover image loaded in the background. The adapter owns a mutable episode list that add and clear
 * change, each followed by a full redraw. getView reuses recycled rows: a holder with the row's
 * child views is created once per inflated row, kept in the view's tag, and read back on every
 * bind.
 */
package ua.lanlador.tv.core.ui.mobile.adapter.videoarchive

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import coil.Coil
import coil.request.ImageRequest

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.ui.mobile.adapter.CleanableBaseAdapter
import ua.lanlador.tv.core.utils.HtmlUtils

class EpisodesAdapter(context: Context) : CleanableBaseAdapter<Episode>() {

    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)

    val episodeList = ArrayList<Episode>()

    /**
     * Appends after the existing items in the given order and keeps duplicates; the whole list is
     * redrawn, not just the new range.
     */
    fun add(episodeList: ArrayList<Episode>) {
        this.episodeList.addAll(episodeList)
        notifyDataSetChanged()
    }

    override fun clear() {
        episodeList.clear()
        notifyDataSetChanged()
    }

    /**
     * Returns the live backing list itself, so changes made through it reach the adapter but send
     * no change notification.
     */
    override val itemsList: ArrayList<Episode>
        get() = episodeList

    override fun getCount(): Int {
        return episodeList.size
    }

    override fun getItem(position: Int): Episode {
        return episodeList[position]
    }

    /**
     * The position doubles as the id, so ids shift whenever items are added before others or the
     * list is cleared.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView
        // Only a fresh row is inflated and searched for its child views; a recycled row already
        // carries its holder in the tag, which the cast below relies on.
        if (view == null) {
            view = mLayoutInflater.inflate(R.layout.item_archive_video, null)
            val holder = ViewHolder()
            holder.title = view!!.findViewById(R.id.archiveSeriesTitle)
            holder.description = view.findViewById(R.id.archiveSeriesDescription)
            holder.image = view.findViewById(R.id.archiveSeriesImage)
            holder.date = view.findViewById(R.id.archiveSeriesDate)
            view.tag = holder
        }

        val episode = getItem(position)
        val holder = view.tag as ViewHolder

        holder.title.text = episode.title

        // A null or empty description hides the view, so a recycled row never shows the previous
        // episode's text.
        if (episode.description != null && episode.description != "") {
            holder.description.visibility = View.VISIBLE
            // Collapse double line breaks into a single one
            val output = episode.description!!.replace("<br /><br />".toRegex(), "<br />")
            // The replace works over non-overlapping matches, so four breaks in a row become two,
            // not one.
            holder.description.text = HtmlUtils.fromHtml(output)
        } else {
            holder.description.visibility = View.GONE
        }

        // Formats as two-digit day, two-digit month and four-digit year joined by dots.
        holder.date.text = episode.date.toString("dd.MM.yyyy")

        val image = holder.image
        val imageLoader = Coil.imageLoader(image.context)
        // The same empty image serves as placeholder while loading and as fallback when the URL is
        // missing or fails.
        val requestBuilder = ImageRequest.Builder(image.context)
            .data(episode.youtubeImgUrl)
            .target(image)
        requestBuilder.placeholder(R.drawable.img_empty)
        requestBuilder.error(R.drawable.img_empty)

        imageLoader.enqueue(requestBuilder.build())

        return view
    }

    /**
     * Its fields are filled once in getView when a row is inflated and reused for every later
     * bind.
     */
    class ViewHolder {
        internal lateinit var title: TextView
        internal lateinit var description: TextView
        internal lateinit var image: ImageView
        internal lateinit var date: TextView
    }
}
