package ua.lanlador.tv.core.ui.tv.fragment

import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics

import androidx.core.graphics.drawable.b as toBitmap
import androidx.leanback.app.b_2
import androidx.leanback.app.g_2
import androidx.leanback.widget.d_2
import androidx.leanback.widget.l
import androidx.leanback.widget.n0
import androidx.leanback.widget.n1
import androidx.leanback.widget.u

import c.g.d.c.f_2

import d.a
import d.p.h_2

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.repo.entities.Episode
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.mobile.view.DialogHelper
import ua.lanlador.tv.core.ui.tv.presenter.DetailsDescriptionPresenter

/**
 * Shows one episode passed in the launching intent; the single action opens its video URL in
 * whatever app handles ACTION_VIEW.
 */
class EpisodeDetailsFragment : g_2(), n0 {

    private var mEpisode: Episode? = null
    private var mShow: Show? = null

    private var mAdapter: d_2? = null

    private var mBackgroundManager: b_2? = null
    private var mDefaultBackground: Drawable? = null
    private var mMetrics: DisplayMetrics? = null

    override fun onActionClicked(action: androidx.leanback.widget.b_2) {
        // Assumes onCreate found an "episode" extra; a missing one throws here and in
        // onActivityCreated.
        val uri = Uri.parse(mEpisode!!.youtubeVideoUrl)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        // Verify it resolves
        if (intent.resolveActivity(requireActivity().packageManager) == null) {
            DialogHelper.showNoYoutubeAlert(requireContext(), R.string.youtubeTVPlayMarketURL)
        } else {
            startActivity(intent)  // Start it!
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Must run before the background image request, which reads mMetrics and
        // mDefaultBackground set there.
        prepareBackgroundManager()
        val detailsPresenter = u(DetailsDescriptionPresenter())
        detailsPresenter.G(this)
        mAdapter = d_2(detailsPresenter)
        val detailsOverview = l(mEpisode)
        // Add images and action buttons to the details view
        val actionAdapter = n1()
        // Id 1 marks the play action, the only one added here.
        actionAdapter.o(0, androidx.leanback.widget.b_2(1L, getString(R.string.play_video)))
        detailsOverview.k(actionAdapter)

        // Cover image, 250x150
        a
            .a(requireContext())
            .a(h_2.a(requireContext())
                .b(mEpisode!!.imageCover)
                .p(object : coil.target.b_2 {
                    override fun onStart(placeholder: Drawable?) {
                    }

                    override fun onError(error: Drawable?) {
                    }

                    // The cover arrives asynchronously and is set on the overview row after it is
                    // already in the adapter; a failed load leaves the row without an image.
                    override fun onSuccess(result: Drawable) {
                        detailsOverview.l(result)
                    }
                })
                .l(250, 150)
                .a())

        a
            .a(requireContext())
            .a(h_2.a(requireContext())
                .b(mEpisode!!.imageBackground)
                .p(object : coil.target.b_2 {
                    override fun onStart(placeholder: Drawable?) {
                    }

                    override fun onError(error: Drawable?) {
                    }

                    // The background drawable is converted to a bitmap before being handed to the
                    // background manager.
                    override fun onSuccess(result: Drawable) {
                        mBackgroundManager!!.t(
                            result.toBitmap()
                        )
                    }
                })
                .l(mMetrics!!.widthPixels, mMetrics!!.heightPixels)
                .e(mDefaultBackground)
                .a())

        mAdapter!!.p(detailsOverview)
        adapter = mAdapter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShow = requireActivity().intent.extras!!.getParcelable("show")
        mEpisode = requireActivity().intent.extras!!.getParcelable("episode")
    }

    override fun onStop() {
        super.onStop()
        // The background manager is obtained in onActivityCreated, so this assumes that ran before
        // the fragment stopped.
        mBackgroundManager!!.r()
    }

    private fun prepareBackgroundManager() {
        mBackgroundManager = b_2.i(requireActivity())
        mBackgroundManager!!.a(requireActivity().window)
        mDefaultBackground = f_2.b(resources, R.drawable.default_background, null)
        mMetrics = DisplayMetrics().also {
            requireActivity().windowManager.defaultDisplay.getMetrics(it)
        }
    }
}
