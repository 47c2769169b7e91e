package ua.lanlador.tv.core.ui.mobile.adapter.videoarchive

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.e_2
import androidx.recyclerview.widget.RecyclerView

import d.p.h_2

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.mobile.fragment.EpisodesFragment
import ua.lanlador.tv.core.ui.mobile.fragment.ShowsTabsFragment

/**
 * RecyclerView adapter for the show grid; tapping a row opens that show's episodes.
 */
class ShowsAdapter(context: Context) : RecyclerView.h_2<ShowsAdapter.ViewHolder>() {

    val shows = ArrayList<Show>()
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * Appends to the current shows; clear() is needed before loading a fresh list to avoid
     * duplicates.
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

    override fun onBindViewHolder(viewHolder: ViewHolder, i: Int) {
        val show = shows[i]
        viewHolder.updateValuesFromShow(show)

        val image = viewHolder.image
        val imageLoader = d.a.a(image.context)
        val requestBuilder = h_2.a(image.context)
            .b(show.imageCover)
            .o(image)
        requestBuilder.f(R.drawable.img_empty)
        requestBuilder.d(R.drawable.img_empty)
        imageLoader.a(requestBuilder.a())
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        // Inflated with the parent but not attached, so layout params come from the RecyclerView
        // while it keeps control of attachment.
        val v = mLayoutInflater.inflate(R.layout.item_archive_program, viewGroup, false)

        return ViewHolder(v)
    }

    class ViewHolder internal constructor(itemView: View) :
        RecyclerView.e0(itemView), View.OnClickListener {

        var title: TextView
        var description: TextView
        var image: ImageView
        var show: Show? = null

        init {
            title = itemView.findViewById(R.id.archiveShowTitle)
            description = itemView.findViewById(R.id.archiveShowDescription)
            image = itemView.findViewById(R.id.archiveShowImage)
            itemView.setOnClickListener(this)
        }

        /**
         * Assumes updateValuesFromShow ran with a non-null show; a tap on a holder bound to null
         * throws.
         */
        override fun onClick(itemView: View) {
            // The replace below is added to the back stack under ShowsTabsFragment.TAG, so Back
            // returns to the show list. The context must be the hosting activity for the cast to
            // succeed.
            val fragment = EpisodesFragment.newInstance(show!!.uid, show!!.title)

            (itemView.context as e_2).supportFragmentManager
                .n()
                .h(ShowsTabsFragment.TAG)
                .q(R.id.container, fragment, EpisodesFragment.TAG)
                .i()
        }

        fun updateValuesFromShow(show: Show?) {
            this.show = show
            // A null show leaves the title and description from the previous binding in place.
            if (show != null) {
                title.text = show.title
                description.text = show.fullDescription
            }
        }
    }
}
