/*
 * Adapter base exposing a mutable item list and clear(), so wrapping adapters can refill it.
 */
package ua.lanlador.tv.core.ui.mobile.adapter

import android.widget.BaseAdapter

abstract class CleanableBaseAdapter<T> : BaseAdapter() {
    abstract val itemsList: ArrayList<T>

    abstract fun clear()
}
