/*
 * Shows a Leanback browse screen that starts with a fixed online row and then adds one row of show
 * cards for each key that the show service returns. onActivityCreated first sets up the background
 * manager and screen metrics, then builds the rows adapter and shows a spinner, then fetches the
 * shows off the main thread. The spinner is removed whatever the outcome, and an error fragment is
 * added if the fetch fails or returns nothing. Selecting a Card swaps the window background, and
 * clicking an item either starts the player or opens EpisodesActivity.
 */
package ua.lanlador.tv.core.ui.tv.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics

import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.BrowseSupportFragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import java.util.ArrayList
import java.util.LinkedHashMap

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import timber.log.Timber

import ua.lanlador.tv.core.HopeApplication
import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Card
import ua.lanlador.tv.core.repo.entities.Category
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.player.PlayerUtils
import ua.lanlador.tv.core.ui.tv.activity.EpisodesActivity
import ua.lanlador.tv.core.ui.tv.presenter.CardPresenter
import ua.lanlador.tv.core.utils.add
import ua.lanlador.tv.core.utils.parentFragmentManagerOrNull
import ua.lanlador.tv.core.utils.remove

/**
 * Loads a grid of show cards to browse.
 */
class TVMainFragment : BrowseSupportFragment(), OnItemViewClickedListener, OnItemViewSelectedListener {

    /**
     * Created lazily and reused, so hideLoadSpinner removes the same instance that showLoadSpinner
     * added.
     */
    private var mSpinnerFragment: SpinnerFragment? = null
    private var mBackgroundManager: BackgroundManager? = null
    private var mDefaultBackground: Drawable? = null
    /**
     * Filled in prepareBackgroundManager; onItemSelected dereferences it with !!, so that setup
     * must run before any selection.
     */
    private var mMetrics: DisplayMetrics? = null
    /**
     * Created in setupUIElements with the online row first; loadRows appends the category rows
     * after it.
     */
    private var mRowsAdapter: ArrayObjectAdapter? = null

    /**
     * The order matters: setupUIElements creates mRowsAdapter and shows the spinner before the
     * coroutine can call loadRows or hideLoadSpinner.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Timber.d("onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        prepareBackgroundManager()
        setupUIElements()
        setupEventListeners()

        // The request runs on the IO dispatcher, and its result is handled back on Main, so the
        // adapter and fragment changes happen on the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            try {
                val response = withContext(Dispatchers.IO) {
                    HopeApplication.instance.hopeClient.hopeService.requestShows()
                }
                // An empty map adds the error fragment and never calls loadRows.
                if (response.shows.isEmpty()) {
                    showError()
                } else {
                    // For example, key "news" mapped to shows [a, b] stores a.category, whose
                    // title later becomes the row header.
                    val rows = LinkedHashMap<String, Category>()
                    for ((key, value) in response.shows) {
                        // Each row's category is read from its first show, so a key whose list is
                        // empty throws here; the catch below shows the error, and no rows are added.
                        rows[key] = value[0].category!!
                    }

                    loadRows(rows, response.shows)
                }
            } catch (ex: Throwable) {
                Timber.e(ex)
                showError()
            } finally {
                // Runs after success, the empty case and any thrown error alike.
                hideLoadSpinner()
            }


        }
    }

    /**
     * The safe call makes this do nothing when no parent fragment manager is available.
     */
    private fun hideLoadSpinner() {
        parentFragmentManagerOrNull?.remove(mSpinnerFragment)
    }

    override fun onDestroy() {
        mBackgroundManager = null
        super.onDestroy()
    }

    /**
     * Rows follow the iteration order of the shows map; a key missing from categories gives a
     * header with a null title.
     */
    private fun loadRows(categories: Map<String, Category>, shows: Map<String, ArrayList<Show>>) {
        for (showsKey in shows.keys) {
            val header = HeaderItem(categories[showsKey]?.title)

            val listRowAdapter = ArrayObjectAdapter(CardPresenter())
            shows[showsKey]?.forEach {
                listRowAdapter.add(it)
            }

            mRowsAdapter?.add(
                ListRow(
                    header,
                    listRowAdapter
                )
            )

        }
        // The adapter is assigned to the browse fragment only here, after the category rows are
        // appended.
        adapter = mRowsAdapter
    }

    private fun prepareBackgroundManager() {
        mBackgroundManager = BackgroundManager.getInstance(requireActivity()).also {
            it.attach(requireActivity().window)
        }

        // Used as the Coil error drawable and whenever a selected card has no background URL.
        mDefaultBackground = ResourcesCompat.getDrawable(resources, R.drawable.default_background, null)

        mMetrics = DisplayMetrics()
        // The screen size is later used as the requested size of background images.
        requireActivity().windowManager.defaultDisplay.getMetrics(mMetrics)
    }

    private fun setupUIElements() {
        title = getString(R.string.app_name_tv)
        headersState = HEADERS_ENABLED
        isHeadersTransitionOnBackEnabled = true
        brandColor = ContextCompat.getColor(requireActivity(), R.color.fastlane_background)
        searchAffordanceColor =
            ContextCompat.getColor(requireActivity(), R.color.search_opaque)
        mRowsAdapter = ArrayObjectAdapter(ListRowPresenter())

        // online menu row
        val headerMenuOnline = HeaderItem(getString(R.string.menu_online))
        val listRowAdapterMenuOnline = ArrayObjectAdapter(CardPresenter())
        // This placeholder item has no category or background; onItemClicked recognizes it by its
        // title, not its uid.
        listRowAdapterMenuOnline.add(
            Show(
                uid = "online",
                title = getString(R.string.menu_online),
                description = "",
                fullDescription = "",
                imageCover = getString(R.string.onlineImageURL),
                imageBackground = null,
                category = null
            )
        )
        mRowsAdapter!!.add(
            ListRow(
                headerMenuOnline,
                listRowAdapterMenuOnline
            )
        )


        // The spinner goes into the same container that showError uses.
        showLoadSpinner()
    }

    private fun setupEventListeners() {
        onItemViewClickedListener = this
        onItemViewSelectedListener = this
    }

    private fun showError() {
        parentFragmentManagerOrNull?.add(R.id.main_browse_fragment, ErrorFragment())
    }

    private fun showLoadSpinner() {
        if (mSpinnerFragment == null) {
            mSpinnerFragment = SpinnerFragment()
        }
        parentFragmentManagerOrNull?.add(R.id.main_browse_fragment, mSpinnerFragment)
    }

    override fun onStop() {
        super.onStop()
        // Released when the fragment stops; onDestroy also nulls the field, so any later callbacks
        // skip it through the safe calls.
        mBackgroundManager?.release()
    }

    override fun onItemSelected(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // Only Card items change the background; selections of anything else leave it as it is.
        if (item is Card) {
            val imageUrl = item.imageBackground
            if (imageUrl != null) {
                val request = ImageRequest.Builder(requireContext())
                    .data(imageUrl)
                    .size(mMetrics!!.widthPixels, mMetrics!!.heightPixels)
                    .error(mDefaultBackground)
                    .target(object : Target {
                        override fun onStart(placeholder: Drawable?) {
                        }

                        // BackgroundManager takes a bitmap here, so the loaded drawable is
                        // converted first; onStart and onError leave the background untouched.
                        override fun onSuccess(result: Drawable) {
                            mBackgroundManager?.setBitmap(
                                result.toBitmap()
                            )
                        }

                        override fun onError(error: Drawable?) {

                        }
                    }).build()
                Coil.imageLoader(requireContext()).enqueue(request)
            } else {
                // A card without a background URL resets the background to the default drawable.
                mBackgroundManager?.setDrawable(mDefaultBackground)
            }

        }
    }


    override fun onItemClicked(
        itemViewHolder: Presenter.ViewHolder?,
        item: Any?,
        rowViewHolder: RowPresenter.ViewHolder?,
        row: Row?
    ) {
        // The unchecked cast means clicking any item that is not a Show throws a
        // ClassCastException.
        val show = item as Show
        Timber.d("onItemClicked: item = ${show.title}")

        // Any show whose title equals the online menu string takes this branch, including the
        // placeholder built in setupUIElements.
        if (show.title == getString(R.string.menu_online)) {
            PlayerUtils.startPlayer(requireContext(), getString(R.string.videoURL))
        } else {
            val intent = Intent(
                activity,
                EpisodesActivity::class.java
            )
            // The whole Show is passed to EpisodesActivity under the key "show".
            intent.putExtra("show", show)
            startActivity(intent)
        }
    }
}
