/*
 * Shows the details screen for one episode, read from the host activity's intent extras, with a
 * single play action. onActivityCreated builds one DetailsOverviewRow around the episode and gives
 * it an action adapter. It then starts two Coil loads: a cover image set on the row, and a
 * full-screen background handed to BackgroundManager. Clicking the action opens the episode's
 * video URL with an ACTION_VIEW intent, or shows an alert when no app can handle it. onCreate must
 * run before onActivityCreated, because mEpisode is dereferenced there with !!.
 */
package ua.lanlador.tv.core.ui.tv.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.leanback.app.BackgroundManager
import androidx.leanback.app.DetailsSupportFragment
import androidx.leanback.widget.Action
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DetailsOverviewRow
import androidx.leanback.widget.FullWidthDetailsOverviewRowPresenter
import androidx.leanback.widget.OnActionClickedListener
import androidx.leanback.widget.SparseArrayObjectAdapter

import coil.Coil
import coil.request.ImageRequest
import coil.target.Target

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.mobile.view.DialogHelper
import ua.lanlador.tv.core.ui.tv.presenter.DetailsDescriptionPresenter

class EpisodeDetailsFragment : DetailsSupportFragment(), OnActionClickedListener {

    /**
     * Set from the "episode" extra in onCreate; every later use dereferences it with !!, so a
     * missing extra throws.
     */
    private var mEpisode: Episode? = null
    private var mShow: Show? = null

    /**
     * Holds the single overview row; it becomes the fragment's adapter at the end of
     * onActivityCreated.
     */
    private var mAdapter: ArrayObjectAdapter? = null

    private var mBackgroundManager: BackgroundManager? = null
    private var mDefaultBackground: Drawable? = null
    /**
     * Screen size in pixels, used as the target size of the background image request.
     */
    private var mMetrics: DisplayMetrics? = null

    override fun onActionClicked(action: Action) {
        // The Action argument is not inspected, so any action in the row plays the episode's video
        // URL.
        val uri = Uri.parse(mEpisode!!.youtubeVideoUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Verify it resolves
        if (intent.resolveActivity(requireActivity().packageManager) == null) {
            // Reached when no installed activity can view the URI; calling startActivity there
            // would throw ActivityNotFoundException, so an alert is shown instead.
            DialogHelper.showNoYoutubeAlert(requireContext(), R.string.youtubeTVPlayMarketURL)
        } else {
            startActivity(intent)  // Start it!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must come before the background request below, which reads mMetrics, mDefaultBackground
        // and mBackgroundManager.
        prepareBackgroundManager()
        // The full-width presenter draws the row, and DetailsDescriptionPresenter supplies its
        // text part.
        val detailsPresenter = FullWidthDetailsOverviewRowPresenter(DetailsDescriptionPresenter())
        detailsPresenter.onActionClickedListener = this
        mAdapter = ArrayObjectAdapter(detailsPresenter)
        // The row wraps the episode object itself, so the description presenter receives the
        // Episode as its item.
        val detailsOverview = DetailsOverviewRow(mEpisode)
        // Add images and action buttons to the details view
        val actionAdapter = SparseArrayObjectAdapter()
        // Sits at key 0 of the sparse adapter with action id 1; the id is never checked on click.
        actionAdapter.set(0, Action(1L, getString(R.string.play_video)))
        detailsOverview.actionsAdapter = actionAdapter

        // Cover image, 250x150
        Coil
            .imageLoader(requireContext())
            .enqueue(ImageRequest.Builder(requireContext())
                .data(mEpisode!!.imageCover)
                .target(object : Target {
                    // The placeholder and error callbacks do nothing, so the row has no image
                    // until a load succeeds.
                    override fun onStart(placeholder: Drawable?) {
                    }

                    override fun onError(error: Drawable?) {
                    }

                    override fun onSuccess(result: Drawable) {
                        // Runs when the load finishes, which may be after the row is already on
                        // screen.
                        detailsOverview.imageDrawable = result
                    }
                })
                .size(250, 150)
                .build())

        // The background is requested at the full screen size so that the bitmap fills the window.
        Coil
            .imageLoader(requireContext())
            .enqueue(ImageRequest.Builder(requireContext())
                .data(mEpisode!!.imageBackground)
                .target(object : Target {
                    override fun onStart(placeholder: Drawable?) {
                    }

                    override fun onError(error: Drawable?) {
                    }

                    override fun onSuccess(result: Drawable) {
                        // setBitmap takes a Bitmap, so the loaded drawable is converted first.
                        mBackgroundManager!!.setBitmap(
                            result.toBitmap()
                        )
                    }
                })
                .size(mMetrics!!.widthPixels, mMetrics!!.heightPixels)
                .error(mDefaultBackground)
                .build())

        // The adapter is assigned last, once the row already has its actions.
        mAdapter!!.add(detailsOverview)
        adapter = mAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // extras!! throws if the activity was started without any extras; the two values are read
        // as Parcelables.
        mShow = requireActivity().intent.extras!!.getParcelable("show")
        mEpisode = requireActivity().intent.extras!!.getParcelable("episode")
    }

    override fun onStop() {
        super.onStop()
        // Detaches the background manager from the window each time the fragment stops.
        mBackgroundManager!!.release()
    }

    private fun prepareBackgroundManager() {
        // getInstance returns the activity's single manager, and attach binds it to the window
        // before any setBitmap.
        mBackgroundManager = BackgroundManager.getInstance(requireActivity())
        mBackgroundManager!!.attach(requireActivity().window)
        mDefaultBackground = ResourcesCompat.getDrawable(resources, R.drawable.default_background, null)
        mMetrics = DisplayMetrics().also {
            // Fills the metrics with the default display's size in pixels.
            requireActivity().windowManager.defaultDisplay.getMetrics(it)
        }
    }
}
