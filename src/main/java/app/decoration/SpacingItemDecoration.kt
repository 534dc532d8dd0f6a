/*
 * Adds spacing around each RecyclerView child by asking a provider for each side's offset by
 * adapter position. When a side's flag is off, that edge of outRect is left untouched. By default,
 * top and left return the start offset, bottom returns the end offset, and right returns 0; start
 * and end both return 0 unless overridden.
 */
package app.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class SpacingItemDecoration(private val listener: SpacingProvider,

                            val topEnabled: Boolean = true,
                            val bottomEnabled: Boolean = true,
                            val leftEnabled: Boolean = true,
                            val rightEnabled: Boolean = true) : RecyclerView.ItemDecoration() {

    interface SpacingProvider {

        fun getTopOffset(position: Int): Int {
            return getStartOffset(position)
        }

        fun getBottomOffset(position: Int): Int {
            return getEndOffset(position)
        }

        fun getLeftOffset(position: Int): Int {
            return getStartOffset(position)
        }

        fun getRightOffset(position: Int): Int {
            return 0
        }

        private fun getDefaultOffset(position: Int): Int {
            return 0
        }

        fun getStartOffset(position: Int): Int = getDefaultOffset(position)

        fun getEndOffset(position: Int): Int = getDefaultOffset(position)
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {

        // For a view being removed this can be RecyclerView.NO_POSITION, and that value reaches
        // the provider unchanged.
        val position = parent.getChildAdapterPosition(view)

        if (topEnabled) outRect.top = listener.getTopOffset(position)

        if (bottomEnabled) outRect.bottom = listener.getBottomOffset(position)

        if (leftEnabled) outRect.left = listener.getLeftOffset(position)

        if (rightEnabled) outRect.right = listener.getRightOffset(position)
    }
}
