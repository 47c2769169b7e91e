package ua.lanlador.tv.core.listeners

import android.widget.AbsListView

/**
 * Asks for the next page once the list scrolls within VISIBLE_THRESHOLD items of its end. Pages
 * count from 0, and page 0 is loaded by the list's owner, so the first request made here is
 * page 1. A new request is made only after the item count has grown since the previous one, so a
 * page that adds nothing (the end of the list, or a failed load) stops further requests.
 */
abstract class EndlessScrollListener : AbsListView.OnScrollListener {

    /**
     * The last page asked for; the owner may restore it after recreation.
     */
    var currentPage = 0

    /**
     * The item count recorded when the last requested page arrived; a later count must be larger
     * to end the loading state.
     */
    private var previousTotalItemCount = 0

    // Starts true: page 0 is already on its way from the list's owner.
    private var loading = true

    abstract fun onLoadMore(page: Int, totalItemsCount: Int)

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        // An empty list (an empty view showing) asks for nothing.
        if (totalItemCount == 0) {
            return
        }

        // Example: 20 items and page 1 requested; a call with 20 keeps loading true, and one with
        // 40 clears it and records 40.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // Example: 40 items, 8 visible from position 27: 27 + 8 + 5 = 40, which is at least 40, so
        // page 2 is requested.
        if (!loading && firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD >= totalItemCount) {
            currentPage++
            onLoadMore(currentPage, totalItemCount)
            loading = true
        }
    }

    override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
    }

    companion object {
        private const val VISIBLE_THRESHOLD = 5
    }
}
