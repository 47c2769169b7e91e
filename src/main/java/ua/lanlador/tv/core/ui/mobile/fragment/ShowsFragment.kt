/*
 * Shows a grid of shows that are passed in through the fragment arguments. newInstance stores the
 * list under PROGRAMS_DATA, and onViewCreated fills the adapter from saved state when it is
 * present, otherwise from those arguments. The grid uses two columns in portrait and three in
 * landscape, set when the view is created and again on a configuration change.
 */
package ua.lanlador.tv.core.ui.mobile.fragment

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.mobile.adapter.videoarchive.ShowsAdapter

class ShowsFragment : BaseFragment() {

    /**
     * Kept as a field so the span count can change later without rebuilding the list.
     */
    private var mGridLayoutManager: GridLayoutManager? = null
    private var mShowsAdapter: ShowsAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView: View = inflater.inflate(R.layout.fragment_programs, container, false)

        val videoCategoriesList = rootView.findViewById<RecyclerView>(R.id.videoCategoriesList)

        mGridLayoutManager = GridLayoutManager(activity, PORTRAIT_COLUMNS)
        videoCategoriesList.layoutManager = mGridLayoutManager
        // Called after the manager is assigned, so the null check in setLayoutManager passes and
        // the starting orientation applies, for example 3 columns when the view is created in
        // landscape.
        setLayoutManager(resources.configuration.orientation)

        videoCategoriesList.itemAnimator = DefaultItemAnimator()
        mShowsAdapter = ShowsAdapter(requireContext())
        videoCategoriesList.adapter = mShowsAdapter

        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the adapter's shows under the same key the arguments use, so onViewCreated reads
        // them in place of the arguments.
        if (mShowsAdapter != null) {
            outState.putParcelableArrayList(PROGRAMS_DATA, mShowsAdapter!!.shows)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (savedInstanceState != null && savedInstanceState.containsKey(PROGRAMS_DATA)) {
            // The saved list replaces the adapter's contents, and the key is removed from the
            // bundle once it has been read.
            val programsData = savedInstanceState.getParcelableArrayList<Show>(PROGRAMS_DATA)!!
            savedInstanceState.remove(PROGRAMS_DATA)
            mShowsAdapter?.clear()
            mShowsAdapter?.add(programsData)
        } else {
            loadPrograms()
        }
    }

    /**
     * Only called when the host activity handles configuration changes itself; otherwise the view
     * is recreated and onCreateView sets the span count.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        setLayoutManager(newConfig.orientation)
    }

    private fun loadPrograms() {
        // Throws if the fragment has no arguments or the arguments lack the list, because both
        // requireArguments and !! fail on missing data; newInstance supplies both.
        val programsData = requireArguments().getParcelableArrayList<Show>(PROGRAMS_DATA)!!
        mShowsAdapter?.shows?.clear()
        mShowsAdapter?.add(programsData)
    }

    private fun setLayoutManager(orientation: Int) {
        val spanCount = if (orientation == Configuration.ORIENTATION_LANDSCAPE) LANDSCAPE_COLUMNS else PORTRAIT_COLUMNS
        if (mGridLayoutManager != null) {
            mGridLayoutManager!!.spanCount = spanCount
        }
    }

    companion object {
        const val PROGRAMS_DATA = "PROGRAMS_DATA"
        private const val LANDSCAPE_COLUMNS = 3
        private const val PORTRAIT_COLUMNS = 2

        fun newInstance(shows: ArrayList<Show>): ShowsFragment =
            ShowsFragment().apply {
                arguments = bundleOf(PROGRAMS_DATA to shows)
            }
    }

}
