/*
 * Pager adapter with one tab per show category, where each page is a ShowsFragment built from that
 * category's show list. init() re-keys categories and their shows by each category's order value.
 * The sorted map then sets the tab order, and getItem and getPageTitle resolve a tab position
 * through that order. The shows property rebuilds a title-keyed map from the same state.
 */
package ua.lanlador.tv.core.ui.mobile.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import ua.lanlador.tv.core.repo.entities.Category
import ua.lanlador.tv.core.repo.entities.Show
import ua.lanlador.tv.core.ui.mobile.fragment.ShowsFragment

class ShowsTabsAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val mCategories = sortedMapOf<Int, Category>()
    private val mShowsByCategory = HashMap<Int, ArrayList<Show>>()

    /**
     * Keys iterate in ascending order, so the tabs follow the categories' order.
     */
    private fun getCategoryId(position: Int): Int {
        // Copies the keys into a new array on every call; position must be below getCount().
        return mCategories.keys.toTypedArray()[position]
    }

    fun clear() {
        mCategories.clear()
        mShowsByCategory.clear()
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        return mCategories.size
    }

    override fun getItem(position: Int): Fragment {
        val categoryId = getCategoryId(position)
        val showsList = mShowsByCategory[categoryId]
        // The !! holds because init() adds a shows list for every category it stores.
        return ShowsFragment.newInstance(showsList!!)
    }

    override fun getPageTitle(position: Int): CharSequence {
        val categoryId = getCategoryId(position)
        val category = mCategories[categoryId]
        return category!!.title
    }

    val shows: Map<String, ArrayList<Show>>
        get() {
            val shows = HashMap<String, ArrayList<Show>>()
            for ((key, category) in mCategories) {
                val categoryTitle = category.title
                val show = mShowsByCategory[key]
                // Categories that share a title collapse into one entry, and the one with the
                // highest order wins.
                shows.put(categoryTitle, show!!)
            }

            return shows
        }

    fun init(categories: Map<String, Category>, showsByCategory: Map<String, ArrayList<Show>>) {
        mShowsByCategory.clear()
        mCategories.clear()

        // Categories are keyed by their display order
        for ((key, data) in showsByCategory) {
            val category = categories[key]
            // Throws if a shows key has no category. Keys whose categories share an order merge
            // into one tab: the later category replaces the earlier one and its shows are appended
            // to the same list.
            val categoryId = category!!.order
            mCategories.put(categoryId, category)
            if (!mShowsByCategory.containsKey(categoryId)) {
                mShowsByCategory.put(categoryId, ArrayList())
            }

            mShowsByCategory[categoryId]!!.addAll(data)
        }

        notifyDataSetChanged()
    }
}
