/*
 * Wraps another adapter and puts a section header row in front of each section's items, flattening
 * a list of sections into one list view. add() rebuilds two position maps and refills the wrapped
 * adapter at the same time. One map goes from list row to upper-cased header title, the other from
 * list row to index in the wrapped adapter's items. Every other method checks those maps to decide
 * whether a row is a header drawn here or an item delegated to the wrapped adapter. Headers are
 * inflated from the given layout and text view ids.
 */
package ua.lanlador.tv.core.ui.mobile.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import java.util.Locale

import ua.lanlador.tv.core.repo.entities.Sectioned

class SectionedAdapter<T>(context: Context, private val mAdapter: CleanableBaseAdapter<T>,
                          private val mSectionResourceId: Int, private val mSectionTextViewId: Int) : BaseAdapter() {
    private val mLayoutInflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * List row to header title; a row is a header exactly when it is a key here.
     */
    private val mSectionPositions = HashMap<Int, String>()
    /**
     * List row to index in the wrapped adapter's itemsList.
     */
    private val mItemsPositions = HashMap<Int, Int>()
    val sectionedArrayList = ArrayList<Sectioned<T>>()

    fun add(dataList: ArrayList<Sectioned<T>>) {
        sectionedArrayList.apply {
            clear()
            addAll(dataList)
        }

        // The wrapped adapter is emptied with the maps so its indices restart at 0 and stay equal
        // to position.
        mAdapter.clear()
        mSectionPositions.clear()
        mItemsPositions.clear()
        var itemNo = 0
        var position = 0

        // Each section takes one list row for its header, followed by its items;
        // item rows map to their index in the wrapped adapter.
        for (section in sectionedArrayList) {
            // E.g. sections A with 2 items and B with 1 item: rows 0 and 3 are headers, and rows
            // 1, 2 and 4 map to items 0, 1 and 2.
            mSectionPositions.put(itemNo++, section.getSectionTitle().toUpperCase(Locale.getDefault()))
            for (value in section.itemsList) {
                mItemsPositions.put(itemNo++, position)
                mAdapter.itemsList.add(value)
                position++
            }
        }

        mAdapter.notifyDataSetChanged()
        this.notifyDataSetChanged()
    }

    /**
     * Every row is either a header or an item, so the two map sizes add up to the row count.
     */
    override fun getCount(): Int = mSectionPositions.size + mItemsPositions.size
    override fun getItem(position: Int): Any? = if (mSectionPositions.containsKey(position)) {
        mSectionPositions[position]
    } else {
        mAdapter.getItem(mItemsPositions[position]!!)
    }

    override fun getItemId(position: Int): Long = position.toLong()
    /**
     * Types 0 and 1 stay below getViewTypeCount() of 2, as ListView requires for recycling.
     */
    override fun getItemViewType(position: Int): Int = if (!mSectionPositions.containsKey(position)) ITEM_TYPE else HEADER_TYPE
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
        var view: View? = convertView
        var sectionViewHolder: SectionViewHolder? = null
        val itemViewType = getItemViewType(position)
        when (itemViewType) {
            ITEM_TYPE -> view = mAdapter.getView(mItemsPositions[position]!!, view, parent)

            // ListView recycles views only within one view type, so a non-null convertView here
            // already carries a SectionViewHolder tag.
            HEADER_TYPE -> if (view == null) {
                view = mLayoutInflater.inflate(mSectionResourceId, parent, false)
                sectionViewHolder = SectionViewHolder()
                sectionViewHolder.sectionTextView = view!!.findViewById(mSectionTextViewId)
                view.tag = sectionViewHolder
            } else {
                sectionViewHolder = view.tag as SectionViewHolder
            }
        }

        // Only header rows set sectionViewHolder, so item views from the wrapped adapter are
        // returned untouched.
        sectionViewHolder?.let {
            val section = mSectionPositions[position]
            it.sectionTextView!!.text = section
        }

        return view
    }

    override fun getViewTypeCount(): Int = 2
    /**
     * Header rows are never clickable; item rows defer to the wrapped adapter.
     */
    override fun isEnabled(position: Int): Boolean =
            mItemsPositions.containsKey(position) && mAdapter.isEnabled(mItemsPositions[position]!!)

    private class SectionViewHolder {
        var sectionTextView: TextView? = null
    }

    companion object {
        private const val ITEM_TYPE = 1
        private const val HEADER_TYPE = 0
    }
}
