package ua.lanlador.tv.core.ui.tv.fragment

import android.os.Bundle
import android.view.View

import androidx.leanback.app.i

import h.a.a

import ua.lanlador.tv.core.R
import ua.lanlador.tv.core.utils.remove

/**
 * Fragment to show an error message with a dismiss button
 */
class ErrorFragment : i() {

    /**
     * Dismissing removes only this fragment and leaves the grid below it.
     */
    private fun setErrorContent() {
        imageDrawable = c.g.d.a.e(requireContext(), R.drawable.lb_ic_sad_cloud)
        message = resources.getString(R.string.error_fragment_message)
        // Translucent, so the grid stays visible behind the message.
        setDefaultBackground(TRANSLUCENT)
        buttonText = resources.getString(R.string.dismiss_error)
        buttonClickListener = View.OnClickListener {
            remove(parentFragmentManager, this)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        a.a("onCreate")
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
