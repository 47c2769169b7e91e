package ua.lanlador.tv.core.ui.tv.fragment

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.fragment.app.Fragment

/**
 * A fragment used to display a loading spinner
 */
class SpinnerFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Assumes a parent container; the spinner's context is taken from it.
        val progressView = ProgressBar(container!!.context)
        // Other parent types keep the ProgressBar's default layout params, so only a FrameLayout
        // gets the fixed size.
        if (container is FrameLayout) {
            // Inside a FrameLayout, give the spinner a fixed size and center it
            val layoutParams = FrameLayout.LayoutParams(SPINNER_WIDTH, SPINNER_HEIGHT, Gravity.CENTER)
            progressView.layoutParams = layoutParams
        }
        return progressView
    }

    companion object {
        // Size of the spinner in pixels
        private const val SPINNER_HEIGHT = 100
        private const val SPINNER_WIDTH = 100
    }
}
