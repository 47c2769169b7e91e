/*
 * Shows a paged list of episodes for one program, whose code and name come from the arguments that
 * newInstance puts in the bundle. onCreateView wires the list to an adapter and to an
 * endless-scroll listener that calls loadEpisodes for each further page. onViewCreated either
 * restores the saved episodes and page or starts loading page 0. The views are lateinit and are
 * set only in onCreateView, so loadEpisodes may run only once the view exists.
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
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope

import timber.log.Timber

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.listeners.EndlessScrollListener
import ua.lanlador.tv.core.listeners.EpisodeItemClickListener
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.ui.mobile.adapter.videoarchive.EpisodesAdapter
import ua.lanlador.tv.core.utils.setSubtitle

class EpisodesFragment : BaseFragment() {
    private lateinit var mProgressBar: ProgressBar
    private lateinit var mLoadFailedEmptyView: View
    private lateinit var mVideosListView: ListView
    private var mEpisodesAdapter: EpisodesAdapter? = null
    private lateinit var mVideosListScrollListener: EndlessScrollListener

    /**
     * Launched on Main because it updates views both before and after the request; the returned
     * Job lets callers wait for or cancel the load, and it is cancelled with the fragment's view.
     */
    fun loadEpisodes(page: Int): Job =
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
                mProgressBar.visibility = View.VISIBLE
                mLoadFailedEmptyView.visibility = View.GONE

                // The argument is read before the try block, so the catch below does not cover a
                // missing code; newInstance always sets it.
                val programCode: String = requireArguments().getString(PROGRAM_CODE_ARG)!!

                try {
                    val response = withContext(Dispatchers.IO) {
                        HopeApplication.instance
                                .hopeClient
                                .requestEpisodes(programCode, page)
                    }

                    // An empty page adds nothing, so the adapter keeps what it already shows.
                    if (response.getEpisodes().isNotEmpty()) {
                        mEpisodesAdapter?.add(response.getEpisodes())
                    }
                } catch (t: Throwable) {
                    // A 404 on any later page marks the end of the list and is only logged, while
                    // every other error shows the failure view. For example, a 404 on page 3
                    // leaves the list as it is, but a 404 on page 0 shows the failure view.
                    when {
                        (t is HttpException) && (page > 0) && t.code() == 404 -> {  // No more episodes
                            Timber.d(t, "No more episodes")
                        }
                        else -> {
                            Timber.e(t)
                            mLoadFailedEmptyView.visibility = View.VISIBLE
                        }
                    }
                } finally {
                    // Hides the spinner whether the request succeeded or failed.
                    mProgressBar.visibility = View.GONE
                }
            }

    override fun onCreateView(inflater: LayoutInflater,
                    container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_videos, container, false)

        mVideosListView = view.findViewById(R.id.videoShowsList)

        mVideosListView.onItemClickListener = EpisodeItemClickListener()
        // Each time the listener asks for more, loadEpisodes starts a new request for the page it
        // passes.
        mVideosListScrollListener = object : EndlessScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                loadEpisodes(page)
            }
        }
        mVideosListView.setOnScrollListener(mVideosListScrollListener)

        mEpisodesAdapter = EpisodesAdapter(requireContext())
        mVideosListView.adapter = mEpisodesAdapter

        mProgressBar = view.findViewById(R.id.seriesProgressBar)
        mLoadFailedEmptyView = view.findViewById(R.id.loadFailedEmptyView)

        val reloadButton: Button = view.findViewById(R.id.reloadButton)
        // Retries the page the scroll listener currently holds, which is the same value that is
        // saved and restored.
        reloadButton.setOnClickListener { loadEpisodes(mVideosListScrollListener.currentPage) }

        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is saved when there is no adapter, for example before onCreateView has run.
        mEpisodesAdapter?.let { adapter ->
            outState.putParcelableArrayList(VIDEOS_DATA, adapter.episodeList)
            outState.putInt(VIDEOS_PAGE, mVideosListScrollListener.currentPage)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val title: String? = requireArguments().getString(PROGRAM_NAME_ARG)
        (requireActivity() as AppCompatActivity).setSubtitle(title)

        // The saved state is used only when both keys are present; otherwise the list starts from
        // page 0.
        if (savedInstanceState != null
                && savedInstanceState.containsKey(VIDEOS_DATA)
                && savedInstanceState.containsKey(VIDEOS_PAGE)) {
            // Restoring replaces the adapter's contents with the saved episodes instead of
            // fetching them again.
            savedInstanceState.getParcelableArrayList<Episode>(VIDEOS_DATA)?.let { videos ->
                mEpisodesAdapter?.episodeList?.clear()
                mEpisodesAdapter?.add(videos)
            }
            val page = savedInstanceState.getInt(VIDEOS_PAGE)
            // Puts the listener back on the saved page, so the next scroll continues from there
            // and not from page 0.
            mVideosListScrollListener.currentPage = page
            savedInstanceState.also {
                it.remove(VIDEOS_DATA)
                it.remove(VIDEOS_PAGE)
            }
        } else {
            // Only on a fresh load does the spinner act as the list's empty view, so it stays
            // visible until the first episodes arrive.
            mVideosListView.emptyView = mProgressBar
            loadEpisodes(0)
        }
    }

    companion object {
        val TAG: String = EpisodesFragment::class.java.simpleName
        private const val VIDEOS_DATA = "VIDEOS_DATA"
        private const val VIDEOS_PAGE = "VIDEOS_PAGE"
        private const val PROGRAM_CODE_ARG = "programCode"
        private const val PROGRAM_NAME_ARG = "programName"

        /**
         * uid is stored as the program code that loadEpisodes sends to the client, and title
         * becomes the activity subtitle.
         */
        fun newInstance(uid: String, title: String): EpisodesFragment =
                EpisodesFragment().apply {
                    arguments = bundleOf(PROGRAM_CODE_ARG to uid,
                            PROGRAM_NAME_ARG to title)
                }
    }
}
