/*
 * Shows a show's episodes as a four-column grid that loads one page at a time. A trailing
 * load-more card fetches the next page when clicked. onCreate reads the show from the intent, sets
 * up the grid and starts loading page 0; onActivityCreated then adds a spinner, which loadEpisodes
 * removes in its finally block. loadEpisodes fetches on the IO dispatcher, appends results on the
 * main thread and keeps the load-more card last. Errors add an ErrorFragment over the grid, except
 * a 404 on a later page, which ends the list and drops the card.
 */
package ua.lanlador.tv.core.ui.tv.fragment

import android.content.Intent
import android.os.Bundle

import androidx.leanback.app.VerticalGridSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridPresenter
import androidx.lifecycle.lifecycleScope

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import timber.log.Timber

import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Card
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.tv.activity.DetailsActivity
import ua.lanlador.tv.core.ui.tv.presenter.CardPresenter
import ua.lanlador.tv.core.utils.add
import ua.lanlador.tv.core.utils.parentFragmentManagerOrNull
import ua.lanlador.tv.core.utils.remove

class EpisodesFragment : VerticalGridSupportFragment(), OnItemViewClickedListener {

    /**
     * Read from the "show" extra; its uid selects which episodes are requested.
     */
    internal var mShow: Show? = null
    private var mAdapter: ArrayObjectAdapter? = null
    /**
     * Index of the last page added to the grid; it starts at 0 and grows by one with each
     * successful load-more.
     */
    private var mPage: Int = 0

    /**
     * A single sentinel instance, so remove() finds the same object that add() put at the end of
     * the grid.
     */
    private val mCardLoadMoreItems = CardLoadMoreItems()
    private var mSpinnerFragment: SpinnerFragment? = null
    /**
     * Only load-more jobs are stored here; the page-0 load started in setupFragment is not.
     */
    private var mLoadMoreJob: Job? = null

    /**
     * Fetch runs on another dispatcher; adapter changes happen on the main one. mPage advances
     * only after a non-empty page arrives. The load is cancelled when the fragment is destroyed.
     */
    private fun loadEpisodes(page: Int): Job {
        return lifecycleScope.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    HopeApplication
                        .instance
                        .hopeClient
                        .requestEpisodes(mShow!!.uid, page)
                }
                // An empty page, page 0 included, adds the error screen; the finally block still
                // hides the spinner.
                if (response.getEpisodes().isEmpty()) {
                    showError()
                    return@launch
                }
                mPage = page
                mAdapter!!.apply {
                    // The card is removed before appending and then re-added, so it stays last.
                    // For example, if page 0 brings 10 episodes the grid holds 11 items; if page 1
                    // brings 10 more, it holds 20 episodes plus the card.
                    if (mPage == 0) {
                        addAll(size(), response.getEpisodes())
                    } else {
                        remove(mCardLoadMoreItems)
                        addAll(size(), response.getEpisodes())
                    }
                    add(mCardLoadMoreItems)
                }
            } catch (e: Throwable) {
                Timber.e(e)
                try {
                    // A 404 past page 0 means the list has ended, so the load-more card is dropped
                    // and no error is shown. A 404 on page 0 still shows the error.
                    if ((e as? HttpException)?.code() == 404 && page > 0) {
                        Timber.d(e, "No more episodes")
                        mAdapter!!.remove(mCardLoadMoreItems)
                        return@launch
                    } else {
                        showError()
                    }
                } catch (e: Exception) {
                    Timber.e(e)
                }
            } finally {
                // Runs after success, failure and both early returns.
                hideLoadSpinner()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This spinner covers the page-0 load already started from onCreate.
        showLoadSpinner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShow = requireActivity().intent.extras!!.getParcelable("show")
        title = mShow?.title

        // setupFragment starts loading page 0, so mShow must be set first.
        setupFragment()
        setupEventListeners()
    }

    private fun setupEventListeners() {
        onItemViewClickedListener = this
    }

    private fun setupFragment() {
        gridPresenter = VerticalGridPresenter().apply {
            numberOfColumns = NUM_COLUMNS
        }
        mAdapter = ArrayObjectAdapter(CardPresenter())
        setAdapter(mAdapter)
        mPage = 0
        loadEpisodes(0)
    }

    /**
     * Being inner lets title call the fragment's getString each time it is read, which requires
     * the fragment to be attached. The card carries no images and is recognized by its type in
     * onItemClicked.
     */
    inner class CardLoadMoreItems : Card {

        override val title: String
            get() = getString(R.string.load_more)
        override val description: String = ""
        override val imageBackground: String? = null
        override val imageCover: String? = null

    }

    /**
     * Only an Episode or the load-more card reacts; any other item is ignored.
     */
    override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        when (item) {
            is Episode -> {
                // Puts the episode and the current show under the keys "episode" and "show".
                val intent = Intent(activity, DetailsActivity::class.java).apply {
                    putExtra("episode", item)
                    putExtra("show", mShow)
                }
                startActivity(intent)
            }
            is CardLoadMoreItems -> {
                // A click while the next page is loading asks for nothing more.
                if (mLoadMoreJob?.isActive == true) return
                showLoadSpinner()
                // Requests the page after the last one added; for example, mPage 2 asks for page
                // 3. mPage changes only if that page loads successfully.
                mLoadMoreJob = loadEpisodes(mPage + 1)
            }
        }
    }

    private fun showLoadSpinner() {
        // Reusing one spinner instance lets hideLoadSpinner remove the same fragment that was
        // added.
        if (mSpinnerFragment == null) {
            mSpinnerFragment = SpinnerFragment()
        }
        parentFragmentManager.add(R.id.vertical_grid_fragment, mSpinnerFragment)
    }

    private fun hideLoadSpinner() {
        parentFragmentManagerOrNull?.remove(mSpinnerFragment)
    }

    private fun showError() {
        // A new ErrorFragment is added on each failure, and its dismiss button removes it.
        parentFragmentManager.add(R.id.vertical_grid_fragment, ErrorFragment())
    }

    companion object {
        private const val NUM_COLUMNS = 4
    }
}
