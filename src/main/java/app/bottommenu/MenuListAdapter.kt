/*
 * Shows ActionMenuItem entries as rows, each with an optional tinted icon and a text label. Colors
 * are resolved from resource ids on each bind, and every row click is reported to
 * OnItemClickListener. The adapter keeps its own copy of the items, which setItems replaces as a
 * whole before redrawing every row.
 */
package app.bottommenu

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.RecyclerView
import app.databinding.BottomPopupMenuItem
import app.extensions.getColorFromResource
import app.extensions.setVisibleOrGone

// Items adapter class responsible for binding action items
class MenuListAdapter(
    @ColorRes private val iconColor: Int,
    @ColorRes val textColor: Int,
    private val typeface: Typeface?,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<MenuListAdapter.MenuItemViewHolder>() {

    private var items = mutableListOf<ActionMenuItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuItemViewHolder {
        val binding = BottomPopupMenuItem.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MenuItemViewHolder(binding)
    }

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: MenuItemViewHolder, position: Int) {
        holder.bind(items[position], listener)
    }

    @Suppress("NotifyDataSetChanged")
    fun setItems(data: List<ActionMenuItem>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    inner class MenuItemViewHolder(
        private val binding: BottomPopupMenuItem
    ): RecyclerView.ViewHolder(binding.root) {
        fun bind(item: ActionMenuItem, listener: OnItemClickListener) {
            binding.iconView.let { iconView ->
                item.iconRes?.let { iconView.setImageResource(it) }
                iconView.setColorFilter(iconView.getColorFromResource(iconColor))
                iconView.setVisibleOrGone(item.iconRes != null)
            }
            binding.textView.let { textView ->
                val text = item.titleRes?.let {
                    binding.root.context.getString(it)
                } ?: item.label

                textView.typeface = typeface
                textView.text = text
                textView.setTextColor(textView.getColorFromResource(textColor))
            }
            // The click listener is set again on every bind, so a recycled row reports the item it
            // currently shows.
            binding.root.setOnClickListener { listener.onItemClick(item) }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: ActionMenuItem)
    }

}
