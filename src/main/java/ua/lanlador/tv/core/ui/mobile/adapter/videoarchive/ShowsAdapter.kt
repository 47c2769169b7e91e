/*
 * Shows the list of programs in a RecyclerView and opens a program's episode list when its row is
 * tapped. onCreateViewHolder inflates a row, and the holder finds its views once and registers
 * itself as the row's click listener. On each bind the adapter hands the show to the holder, which
 * fills the text and remembers the show for its click handler, and then starts loading the cover
 * image. add and clear change the backing list and redraw every row.
 */
package ua.lanlador.tv.core.ui.mobile.adapter.videoarchive

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import coil.Coil
import coil.request.ImageRequest

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.mobile.fragment.EpisodesFragment
import ua.lanlador.tv.core.ui.mobile.fragment.ShowsTabsFragment

class ShowsAdapter(context: Context) : RecyclerView.Adapter<ShowsAdapter.ViewHolder>() {

    val shows = ArrayList<Show>()
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Appends in the given order and keeps duplicates; every row is rebound, not just the new
     * ones.
     */
    fun add(shows: ArrayList<Show>) {
        this.shows.addAll(shows)
        notifyDataSetChanged()
    }

    fun clear() {
        shows.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return shows.size
    }

    /**
     * The text and the stored show come from the holder, while the adapter loads the cover with
     * the empty image as both placeholder and fallback.
     */
    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val show = shows[i]
        viewHolder.updateValuesFromShow(show)

        val image = viewHolder.image
        val imageLoader = Coil.imageLoader(image.context)
        val requestBuilder = ImageRequest.Builder(image.context)
            .data(show.imageCover)
            .target(image)
        requestBuilder.placeholder(R.drawable.img_empty)
        requestBuilder.error(R.drawable.img_empty)
        imageLoader.enqueue(requestBuilder.build())
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Passing the parent with attachToRoot false gives the row its layout params from the list
        // without adding it; RecyclerView attaches it itself.
        val v = mLayoutInflater.inflate(R.layout.item_archive_program, viewGroup, false)

        return ViewHolder(v)
    }

    class ViewHolder internal constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var title: TextView
        var description: TextView
        var image: ImageView
        /**
         * Replaced on every bind, so a clicked row always opens the show it currently displays.
         */
        var show: Show? = null

        init {
            title = itemView.findViewById(R.id.archiveShowTitle)
            description = itemView.findViewById(R.id.archiveShowDescription)
            image = itemView.findViewById(R.id.archiveShowImage)
            itemView.setOnClickListener(this)
        }

        /**
         * Swaps the container's content for the episodes screen and records the transaction on the
         * back stack, so Back returns to the show list; the row's context must be a
         * FragmentActivity for the cast to succeed.
         */
        override fun onClick(itemView: View) {
            val fragment = EpisodesFragment.newInstance(show!!.uid, show!!.title)

            (itemView.context as FragmentActivity).supportFragmentManager
                .beginTransaction()
                .addToBackStack(ShowsTabsFragment.TAG)
                .replace(R.id.container, fragment, EpisodesFragment.TAG)
                .commit()
        }

        /**
         * A null show clears the stored show but leaves the previous text in the views.
         */
        fun updateValuesFromShow(show: Show?) {
            this.show = show
            if (show != null) {
                title.text = show.title
                description.text = show.fullDescription
            }
        }
    }
}
