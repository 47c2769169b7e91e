/*
 * Shows program categories as tabs in a ViewPager, taking the per-category show lists either from
 * saved instance state or from the remote shows request. onCreateView builds the adapter only if
 * none exists yet and sets needToLoad from that. onViewCreated then tries to refill the adapter
 * from the saved bundle, and only if that leaves needToLoad set does it call loadShows. loadShows
 * switches among the progress, pager and load-failed views while it fetches on the IO dispatcher.
 * The selected page is tracked by a listener, saved with the data and reapplied when no load is
 * needed.
 */
package ua.lanlador.tv.core.ui.mobile.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Category
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.mobile.adapter.ShowsTabsAdapter
import ua.lanlador.tv.core.utils.setSubtitle

class ShowsTabsFragment : BaseFragment() {
    private lateinit var mViewPager: ViewPager
    private lateinit var mProgressView: View
    private lateinit var mLoadFailedEmptyView: View
    private var mShowsTabsAdapter: ShowsTabsAdapter? = null
    /**
     * True only when onCreateView has just made a new adapter; a successful restore from the
     * bundle clears it again.
     */
    private var needToLoad: Boolean = false
    private var mCurrentPage: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_programs_tabs, container, false)

        mViewPager = rootView.findViewById(R.id.programsViewPager)
        mViewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // Kept so onSaveInstanceState can store it and onViewCreated can move the pager
                // back to it.
                mCurrentPage = position
            }
        })
        // The adapter field outlives the view, so a recreated view reuses the data already held
        // and skips the network load.
        if (mShowsTabsAdapter == null) {
            mShowsTabsAdapter = ShowsTabsAdapter(childFragmentManager)
            needToLoad = true
        } else {
            needToLoad = false
        }
        mViewPager.adapter = mShowsTabsAdapter

        mProgressView = rootView.findViewById(R.id.categoriesProgressBar)

        mLoadFailedEmptyView = rootView.findViewById(R.id.loadFailedEmptyView)
        rootView.findViewById<Button>(R.id.reloadButton).setOnClickListener { loadShows() }
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The category keys are stored as one list, and each show list under its own key, e.g. key
        // "News" is stored under ADAPTER_DATA + "News".
        mShowsTabsAdapter?.run {
            val showsMap = shows
            val keysList = ArrayList<String>()
            keysList.addAll(showsMap.keys)
            outState.putStringArrayList(ADAPTER_KEYS, keysList)
            for ((key, value) in showsMap) {
                outState.putParcelableArrayList(ADAPTER_DATA + key, value)
            }
        }
        outState.putInt(CURRENT_PAGE_DATA, mCurrentPage)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        (requireActivity() as AppCompatActivity).run {
            setTitle(R.string.activity_video_archive_title)
            setSubtitle(null)
        }

        // Restore the adapter contents saved in onSaveInstanceState, skipping the network load
        if (savedInstanceState != null && savedInstanceState.containsKey(ADAPTER_KEYS)) {
            val keysList = savedInstanceState.getStringArrayList(ADAPTER_KEYS)
            savedInstanceState.remove(ADAPTER_KEYS)
            val showsMap = mShowsTabsAdapter?.shows as MutableMap<String, ArrayList<Show>>
            keysList?.forEach {
                val key = ADAPTER_DATA + it
                val data = savedInstanceState.getParcelableArrayList<Show>(key)
                savedInstanceState.remove(key)
                showsMap[it] = data!!
            }
            val filteredCategories = getFilteredCategories(showsMap)
            mCurrentPage = savedInstanceState.getInt(CURRENT_PAGE_DATA, 0)
            savedInstanceState.remove(CURRENT_PAGE_DATA)
            // If either map is empty, needToLoad keeps its value from onCreateView, so a new
            // adapter still loads from the network.
            if (filteredCategories.isNotEmpty() && showsMap.isNotEmpty()) {
                mShowsTabsAdapter?.init(filteredCategories, showsMap)
                needToLoad = false
            }
        }

        // After a fresh load the pager is not moved to mCurrentPage and stays on its first page.
        if (needToLoad)
            loadShows()
        else
            mViewPager.currentItem = mCurrentPage
    }

    /**
     * A category is taken from the first show of each list, and categories whose first show has
     * none are dropped.
     */
    private fun getFilteredCategories(shows: Map<String, ArrayList<Show>>): Map<String, Category> {
        val filteredCategories = HashMap<String, Category>()
        for ((categoryName, categoryShows) in shows) {
            val category = categoryShows[0].category
            if (category != null) {
                filteredCategories[categoryName] = category
            }
        }
        return filteredCategories
    }

    /**
     * Runs on the main thread so the view changes are safe; only the request moves to
     * Dispatchers.IO. The adapter is cleared first, so a reload never shows stale tabs.
     */
    private fun loadShows(): Job = GlobalScope.launch(Dispatchers.Main) {
        mShowsTabsAdapter!!.clear()
        mViewPager.visibility = View.GONE
        mProgressView.visibility = View.VISIBLE
        mLoadFailedEmptyView.visibility = View.GONE
        try {
            val result = withContext(Dispatchers.IO) {
                HopeApplication.instance.hopeClient.hopeService.requestShows()
            }

            // An empty response and a response with no usable categories both end on the
            // load-failed view, whose reload button calls this method again.
            if (result.shows.isEmpty()) {
                mLoadFailedEmptyView.visibility = View.VISIBLE
            } else {
                val categories = getFilteredCategories(result.shows)
                if (!categories.isEmpty()) {
                    mShowsTabsAdapter!!.init(categories, result.shows)
                    mViewPager.visibility = View.VISIBLE
                } else {
                    mLoadFailedEmptyView.visibility = View.VISIBLE
                }
            }
        } catch (e: Throwable) {
            Timber.e(e)
            mLoadFailedEmptyView.visibility = View.VISIBLE
        } finally {
            mProgressView.visibility = View.GONE
        }

    }

    companion object {
        const val ID: Long = 3
        val TAG: String = ShowsTabsFragment::class.java.simpleName

        /**
         * Each bundle key is prefixed with TAG so it stays apart from other entries in the same
         * bundle.
         */
        private val ADAPTER_DATA = TAG + "ADAPTER_DATA_"
        private val ADAPTER_KEYS = TAG + "ADAPTER_KEYS"
        private val CURRENT_PAGE_DATA = TAG + "CURRENT_PAGE_DATA"
    }
}
