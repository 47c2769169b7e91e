package ua.lanlador.tv.core.ui.tv.fragment

import android.content.Intent
import android.os.Bundle

import androidx.leanback.widget.d_2
import androidx.leanback.widget.f1
import androidx.leanback.widget.r0
import androidx.leanback.widget.w0
import androidx.leanback.widget.w1

import h.a.a

import kotlinx.coroutines.c1
import kotlinx.coroutines.j1
import kotlinx.coroutines.launch
import kotlinx.coroutines.s0
import kotlinx.coroutines.withContext

import retrofit2.HttpException

import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Card
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.tv.activity.DetailsActivity
import ua.lanlador.tv.core.ui.tv.presenter.CardPresenter
import ua.lanlador.tv.core.utils.add
import ua.lanlador.tv.core.utils.remove

/**
 * Paged grid of a show's episodes, with a trailing "load more" card that fetches the next page.
 */
class EpisodesFragment : androidx.leanback.app.n(), r0 {

    internal var mShow: Show? = null
    private var mAdapter: d_2? = null
    private var mPage: Int = 0

    private val mCardLoadMoreItems = CardLoadMoreItems()
    private var mSpinnerFragment: SpinnerFragment? = null

    /**
     * Fetch runs on another dispatcher; adapter changes happen on the main one. mPage advances
     * only after a non-empty page arrives.
     */
    private fun loadEpisodes(page: Int): j1 {
        return c1.launch(s0.c()) {
            try {
                val response = withContext(s0.b()) {
                    HopeApplication
                        .instance
                        .hopeClient
                        .requestEpisodes(mShow!!.uid, page)
                }
                // An empty page, even after the first, shows the error screen rather than just
                // dropping the "load more" card.
                if (response.episodes.isEmpty()) {
                    showError()
                    return@launch
                }
                mPage = page
                mAdapter!!.apply {
                    if (mPage == 0) {
                        q(m(), response.episodes)
                    } else {
                        // The "load more" card is taken off so new episodes go after the existing
                        // ones, then appended again at the end.
                        r(mCardLoadMoreItems)
                        q(m(), response.episodes)
                    }
                    p(mCardLoadMoreItems)
                }
            } catch (e: Throwable) {
                a.c(e)
                try {
                    // A 404 on a later page means the list is exhausted: the "load more" card is
                    // removed with no error screen. A 404 on page 0 is a real error.
                    if ((e as? HttpException)?.code() == 404 && page > 0) {
                        a.b(e, "No more episodes")
                        mAdapter!!.r(mCardLoadMoreItems)
                        return@launch
                    } else {
                        showError()
                    }
                } catch (e: Exception) {
                    a.c(e)
                }
            } finally {
                // Runs on every outcome, including early returns, so the spinner never stays up.
                hideLoadSpinner()
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The spinner goes up here, after loading has already started in onCreate; the request's
        // finally removes it.
        showLoadSpinner()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShow = requireActivity().intent.extras!!.getParcelable("show")
        title = mShow?.title

        setupFragment()
        setupEventListeners()
    }

    private fun setupEventListeners() {
        onItemViewClickedListener = this
    }

    private fun setupFragment() {
        gridPresenter = w1().apply {
            n(NUM_COLUMNS)
        }
        mAdapter = d_2(CardPresenter())
        setAdapter(mAdapter)
        mPage = 0
        loadEpisodes(0)
    }

    /**
     * Sentinel card recognised by type in onItemClicked; it has no images and an empty
     * description.
     */
    inner class CardLoadMoreItems : Card {

        private val descriptionText = ""

        override val title: String
            get() = getString(R.string.load_more)
        override val description: String
            get() = descriptionText
        override val imageBackground: String? = null
        override val imageCover: String? = null

    }

    override fun onItemClicked(itemViewHolder: w0.a?, item: Any?, rowViewHolder: f1.b_2?, row: androidx.leanback.widget.c1?) {
        when (item) {
            is Episode -> {
                val intent = Intent(activity, DetailsActivity::class.java).apply {
                    putExtra("episode", item)
                    putExtra("show", mShow)
                }
                startActivity(intent)
            }
            is CardLoadMoreItems -> {
                showLoadSpinner()
                // Requests the page after the last one loaded, e.g. after pages 0 and 1 it asks
                // for 2.
                loadEpisodes(mPage + 1)
            }
        }
    }

    private fun showLoadSpinner() {
        // The same spinner instance is reused, so hideLoadSpinner removes the one that was added.
        if (mSpinnerFragment == null) {
            mSpinnerFragment = SpinnerFragment()
        }
        add(parentFragmentManager, R.id.vertical_grid_fragment, mSpinnerFragment)
    }

    private fun hideLoadSpinner() {
        remove(parentFragmentManager, mSpinnerFragment)
    }

    private fun showError() {
        // A new error fragment is added each time, over the grid container.
        add(parentFragmentManager, R.id.vertical_grid_fragment, ErrorFragment())
    }

    companion object {
        private const val NUM_COLUMNS = 4
    }
}
