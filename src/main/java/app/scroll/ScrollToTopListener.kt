/*
 * Watches vertical scrolling and reports through the callback. It reports true once downward
 * movement since the last reset exceeds threshold. It reports false when the first item is
 * visible, or when upward movement exceeds threshold.
 */
package app.scroll

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class ScrollToTopListener(
    private val threshold: Float,
    private val callback: ((Boolean) -> Unit)? = null
) : RecyclerView.OnScrollListener(){
    /**
     * Running sum of dy since the last reset. Downward movement adds to it and upward movement
     * subtracts, so the two directions offset each other.
     */
    private var scrolledDistance: Float = 0f

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        // The cast throws if the list uses a layout manager that is not a LinearLayoutManager.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager

        layoutManager.run {
            when {
                // Position 0 takes priority over dy, and this branch does not reset the sum.
                findFirstVisibleItemPosition() == 0 -> callback?.invoke(false)
                dy > 0 -> {
                    scrolledDistance += dy

                    if (scrolledDistance > threshold) {
                        scrolledDistance = 0f

                        callback?.invoke(true)
                    }
                }
                else -> {
                    // Handles dy <= 0. With threshold 100, dy -60 then -50 gives -110, which
                    // reports false and resets the sum to 0.
                    scrolledDistance += dy

                    if (scrolledDistance < -threshold) {
                        callback?.invoke(false)

                        scrolledDistance = 0f
                    }
                }
            }
        }
    }

    companion object {

    }


}
