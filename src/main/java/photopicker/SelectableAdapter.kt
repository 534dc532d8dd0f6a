/*
 * Base adapter that tracks selected items as objects, rebuilds them at construction from a list of
 * paths, and hands them back as paths.
 */
package photopicker

import androidx.recyclerview.widget.RecyclerView
import media.DocumentInfo

internal abstract class SelectableAdapter<VH : RecyclerView.ViewHolder, T : DocumentInfo>(
    items: List<T>,
    selectedPaths: List<String>
) : RecyclerView.Adapter<VH>() {

    var items: List<T> = items

    private val selected = ArrayList<T>()
    /**
     * Adds each item whose path equals an entry, so a path listed twice adds the item twice. A
     * null list selects nothing.
     */
    private fun restoreSelection(list: List<String>?) {
        if (list == null) {
            return
        }

        for (i in items.indices) {
            for (path in list) {
                if (items[i].path == path) {
                    selected.add(items[i])
                }
            }
        }
    }

    open val selectedCount get() = selected.size

    val selectedPaths: ArrayList<String>
        get() = ArrayList<String>().apply {
            for (item in selected) {
                item.path?.let { add(it) }
            }
        }

    open fun isSelected(item: T): Boolean = selected.contains(item)

    /**
     * Unlike clearSelection and selectAll, this does not notify the adapter, so rows are not
     * refreshed here.
     */
    open fun toggleSelection(item: T) {
        if (selected.contains(item)) {
            selected.remove(item)
        } else {
            selected.add(item)
        }
    }

    open fun clearSelection() {
        selected.clear()
        notifyDataSetChanged()
    }

    fun selectAll() {
        selected.clear()
        selected.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Sits after the property initializers so that items and selected already exist when the
     * restore runs.
     */
    init {
        restoreSelection(selectedPaths)
    }
}
