/*
 * Contract for building count view holders of one view type ahead of time, using the supplied
 * suspend builder.
 */
package app.prefetch

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

interface ViewHolderFactory {
    suspend fun prefetchViewHolders(
        viewType: Int,
        count: Int,
        createViewHolder: suspend (parent: ViewGroup, viewType: Int) -> RecyclerView.ViewHolder,
    )
}
