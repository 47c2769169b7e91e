/*
 * Shows a sectioned list of recent episodes fetched from the app's network service, with a
 * progress bar and a failure view that has a reload button. onCreateView builds the list, adapter
 * and reload button, and onViewCreated then either refills the adapter from the saved list or
 * starts loadRecentVideos. The adapter's sectioned list is written to the saved state, so a
 * recreated view can skip the network call. The views are lateinit fields assigned in
 * onCreateView, so loadRecentVideos may only run after it.
 */
package ua.lanlador.tv.core.ui.mobile.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope

import timber.log.Timber

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.listeners.EpisodeItemClickListener
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.Sectioned
import ua.lanlador.tv.core.ui.mobile.adapter.SectionedAdapter
import ua.lanlador.tv.core.ui.mobile.adapter.videoarchive.EpisodesAdapter
import ua.lanlador.tv.core.utils.setSubtitle

class RecentVideosFragment : BaseFragment() {

    private lateinit var mVideosListView: ListView
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mLoadFailedEmptyView: View
    /**
     * Created in onCreateView; every add call goes through ?. and is skipped while this is null.
     */
    private var mRecentVideosAdapter: SectionedAdapter<Episode>? = null

    /**
     * Runs on the main thread so the view toggles are safe; only the network request moves to IO.
     * The launch is tied to the fragment's view and is cancelled when the view is gone.
     */
    private fun loadRecentVideos() = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
        // Shows the spinner and hides any earlier failure view, so a retry from the reload button
        // starts from the loading state.
        mProgressBar.visibility = View.VISIBLE
        mLoadFailedEmptyView.visibility = View.GONE

        try {
            val response = withContext(Dispatchers.IO) {
                HopeApplication.instance.hopeClient.hopeService.requestRecentEpisodes()
            }

            // The failure view also acts as the empty view: it is shown when either episodes or
            // recentEpisodes is empty, and only a non-empty recentEpisodes reaches the adapter.
            if (response.episodes.isEmpty()) {
                mLoadFailedEmptyView.visibility = View.VISIBLE
            } else {
                if (response.recentEpisodes.isNotEmpty()) {
                    mRecentVideosAdapter?.add(response.recentEpisodes)
                } else {
                    mLoadFailedEmptyView.visibility = View.VISIBLE
                }
            }
        } catch (e: Throwable) {
            Timber.e(e)
            mLoadFailedEmptyView.visibility = View.VISIBLE
        } finally {
            // Runs on success and failure alike, so the spinner is hidden once the request ends.
            mProgressBar.visibility = View.GONE
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_videos, container, false)
        mVideosListView = view.findViewById(R.id.videoShowsList)
        mVideosListView.onItemClickListener = EpisodeItemClickListener()

        mRecentVideosAdapter = SectionedAdapter(requireContext(), EpisodesAdapter(requireContext()), R.layout.item_archive_section, R.id.sectionTextView)
        mVideosListView.adapter = mRecentVideosAdapter

        mProgressBar = view.findViewById(R.id.seriesProgressBar)

        mLoadFailedEmptyView = view.findViewById(R.id.loadFailedEmptyView)

        // Each tap starts a new request through the same loading path.
        view.findViewById<Button>(R.id.reloadButton).setOnClickListener {
            loadRecentVideos()
        }
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (mRecentVideosAdapter != null) {
            outState.putParcelableArrayList(ADAPTER_DATA, mRecentVideosAdapter!!.sectionedArrayList)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (activity as AppCompatActivity).setTitle(R.string.recent_videos_title)
        (activity as AppCompatActivity).setSubtitle(null)

        // Restores only when the key exists and holds a non-empty list; a missing or empty list
        // falls back to a network load, with the progress bar set as the list's empty view so it
        // shows while the list has no items.
        if (savedInstanceState != null && savedInstanceState.containsKey(ADAPTER_DATA)) {
            val restored = savedInstanceState.getParcelableArrayList<Sectioned<Episode>>(ADAPTER_DATA)
            if (restored != null && restored.isNotEmpty()) {
                mRecentVideosAdapter?.add(restored)
            } else {
                mVideosListView.emptyView = mProgressBar
                loadRecentVideos()
            }
            // The key is dropped from the bundle once it has been read.
            savedInstanceState.remove(ADAPTER_DATA)
        } else {
            mVideosListView.emptyView = mProgressBar
            loadRecentVideos()
        }
    }

    companion object {
        const val ID = 1L
        private val TAG = RecentVideosFragment::class.java.simpleName

        /**
         * Prefixes the key with the class's simple name, giving
         * "RecentVideosFragmentADAPTER_DATA", which keeps it apart from other keys in the same
         * bundle.
         */
        private val ADAPTER_DATA = TAG + "ADAPTER_DATA"
    }

}
