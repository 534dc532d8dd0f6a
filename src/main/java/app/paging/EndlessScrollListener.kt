package app.paging

import android.content.Context
import android.net.ConnectivityManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.log.Logger

/**
 * Calls onLoadMore when the last visible item comes within the threshold of the end. Because
 * loading starts as true, nothing is requested until the first data has arrived.
 */
abstract class EndlessScrollListener : RecyclerView.OnScrollListener() {
    private val visibleThreshold = 5
    private var currentPage = 0
    private var previousTotalItemCount = 0
    private var loading = true
    private val startingPage = 0

    /**
     * Resets paging back to the starting page.
     */
    fun reset() {
        currentPage = startingPage
        previousTotalItemCount = 0
        loading = true
    }

    override fun onScrolled(view: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = view.layoutManager ?: return
        var threshold = visibleThreshold
        // The threshold scales with the span count: 5 rows × 3 columns gives 15 items.
        if (layoutManager is GridLayoutManager) threshold *= layoutManager.spanCount
        if (layoutManager is StaggeredGridLayoutManager) threshold *= layoutManager.spanCount

        super.onScrolled(view, dx, dy)
        val totalItemCount = layoutManager.itemCount
        // Stays 0 for any other layout manager.
        var lastVisibleItemPosition = 0
        if (layoutManager is StaggeredGridLayoutManager) {
            val lastVisibleItemPositions =
                layoutManager.findLastVisibleItemPositions(null)
            lastVisibleItemPosition = findMaxValue(lastVisibleItemPositions)
        } else if (layoutManager is GridLayoutManager) {
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        } else if (layoutManager is LinearLayoutManager) {
            lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()
        }

        // If the dataset shrank, we assume it was invalidated and go back
        // to the starting page with the new total item count.
        if (totalItemCount < previousTotalItemCount - 1) {
            Logger.debug(
                "PAGEPAGE",
                "totalItemCount < previousTotalItemCount: " +
                        "totalItemCount: $totalItemCount, " +
                        "previousTotalItemCount: $previousTotalItemCount"
            )
            currentPage = startingPage
            previousTotalItemCount = totalItemCount
            // Only an empty list waits for a fresh load; otherwise the loading state is kept.
            if (totalItemCount == 0) {
                loading = true
            }
        }

        // If it's still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        // number and total item count.
        if (loading && totalItemCount > previousTotalItemCount + visibleThreshold) {
            loading = false
            previousTotalItemCount = totalItemCount
        }

        // If it isn't currently loading, we check to see if we have breached
        // the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        // threshold should reflect how many total columns there are too
        if (!loading && lastVisibleItemPosition + threshold > totalItemCount) {
            // Offline, the page is not advanced and loading stays false, so the next scroll
            // retries.
            if (isNetworkConnected(view.context)) {
                currentPage++
                onLoadMore(currentPage, totalItemCount, view)
                loading = true
            }
        }
    }

    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int, totalItemCount: Int, view: RecyclerView)

    // Method for find the max value in the array
    private fun findMaxValue(lastVisibleItemPositions: IntArray): Int {
        // Takes the largest of the per-span positions; an empty array yields 0.
        var maxSize = 0
        for (i in lastVisibleItemPositions.indices) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }

    // check have internet or not
    private fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = cm.activeNetworkInfo
        // No active network counts as disconnected.
        return networkInfo != null && networkInfo.isConnectedOrConnecting
    }
}
