/*
 * Common fragment base: every subclass is registered for options menu callbacks while being
 * created.
 */
package ua.lanlador.tv.core.ui.mobile.fragment

import android.os.Bundle

import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    companion object {
        const val ONLINE_ID: Long = 0
    }
}
