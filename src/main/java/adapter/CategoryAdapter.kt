/*
 * Shows Category entries as themed cards in a RecyclerView and passes taps to a CategoryListener.
 * Callers replace the whole list through setItems, and onBindViewHolder hands each item, the
 * shared theme and the listener to the view holder. As a SpacingProvider, it also tells a spacing
 * decoration how much space to leave below each row.
 */
package adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.InfoCardBinding
import app.decoration.SpacingItemDecoration
import app.extensions.dpToPxFromInt
import app.kb.models.Category
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

internal class CategoryAdapter(
    private val context: Context,
    private val showLastSpacing: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: CategoryListener
) :
    RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>(),
    SpacingItemDecoration.SpacingProvider {

    /**
     * This is the gap below every row except a final row that gets extra space. It is read once,
     * in pixels, from a dimension resource.
     */
    private val itemMargin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_items_margin)

    /**
     * The adapter keeps its own list, which setItems clears and refills, so later changes to the
     * caller's list do not reach it.
     */
    private val items = mutableListOf<Category>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        return CategoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_hckb_category, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        holder.bind(items[position], theme, listener)
    }

    /**
     * The larger gap is used only when showLastSpacing is set. For example, with 5 items, position
     * 4 gets 28dp converted to pixels, and positions 0 to 3 get itemMargin.
     */
    override fun getBottomOffset(position: Int): Int {
        return if (showLastSpacing && position == itemCount - 1) {
            context.dpToPxFromInt(28)
        } else itemMargin
    }

    fun setItems(data: List<Category>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    class CategoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = InfoCardBinding.bind(itemView)

        /**
         * Each read returns the bound card after setting a 2dp margin on all four of its sides.
         * The cast expects margin-aware layout params from the card's parent.
         */
        private val card: HcOptRoundCardView
            get() {
                return binding.card.also {
                    val margin = itemView.context.dpToPxFromInt(2)
                    var lp: ViewGroup.MarginLayoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
                    lp.setMargins(margin, margin, margin, margin)
                }
            }

        private fun onItemClick(
            listener: CategoryListener,
            item: Category,
            view: View
        ) {
            listener.onCategoryClick(item)
        }

        fun bind(
            item: Category,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: CategoryListener
        ) {
            // Reading card here applies the 2dp margins before styling. The block itself then
            // works through binding.
            card.run {
                binding.card.applyCardStyle()

                binding.indicator.background.colorFilter =
                    PorterDuffColorFilter(theme.titleAccentColor, PorterDuff.Mode.SRC_IN)

                with(binding.title) {
                    text = item.title
                    setTextColor(theme.titleAccentColor)
                }

                with(binding.description) {
                    text = item.description
                    // The description is hidden when it is null, empty or whitespace only.
                    visibility = if (!item.description.isNullOrBlank()) View.VISIBLE else View.GONE
                    setTextColor(theme.descriptionColor)
                }

                binding.card.setCardBackgroundColor(theme.backgroundColor)

                // The listener is set again on every bind, so a recycled row reports the item it
                // now shows.
                binding.root.setOnClickListener {
                    onItemClick(listener, item, it)
                }
            }
        }
    }

    interface CategoryListener {
        fun onCategoryClick(category: Category)
    }
}
