/*
 * Shows an error screen with a translucent background, an image, a message and a dismiss button
 * over the view that added it. onCreate sets the title and fills in the content. The button's
 * listener removes this fragment from its parent fragment manager, uncovering what lies beneath.
 */
package ua.lanlador.tv.core.ui.tv.fragment

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat
import androidx.leanback.app.ErrorSupportFragment

import timber.log.Timber

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.utils.remove

/**
 * Fragment to show an error message with a dismiss button
 */
class ErrorFragment : ErrorSupportFragment() {

    private fun setErrorContent() {
        imageDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.lb_ic_sad_cloud)
        message = resources.getString(R.string.error_fragment_message)
        setDefaultBackground(TRANSLUCENT)
        buttonText = resources.getString(R.string.dismiss_error)
        buttonClickListener = View.OnClickListener {
            // A lambda has no receiver of its own, so this refers to the fragment, which removes
            // itself.
            parentFragmentManager.remove(this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Timber.d("onCreate")
        super.onCreate(savedInstanceState)
        title = resources.getString(R.string.app_name)
        setErrorContent()
    }

    companion object {
        /**
         * Fragment will use a translucent background when set to 'true'
         */
        private const val TRANSLUCENT = true
    }
}
