/*
 * Lists search results in a RecyclerView below a header row that shows the result count, and
 * passes taps on results to a SearchListener. setItems stores the results behind a placeholder at
 * index 0, so position 0 takes the header view type and every later position takes the result view
 * type. Result rows get text, an icon and theme colors chosen by the item's kind. The adapter also
 * supplies bottom spacing to a spacing decoration.
 */
package adapter

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import app.databinding.IconItemBinding
import app.decoration.SpacingItemDecoration
import app.extensions.dpToPxFromInt
import app.kb.models.ContentItem
import app.prefetch.getViewType
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme

internal class SearchAdapter(
    private val context: Context,
    private val showLastSpacing: Boolean,
    private val theme: HCTheme.CardTitleDescriptionTheme,
    private val listener: SearchListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    SpacingItemDecoration.SpacingProvider {

    private val itemMargin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)

    private val items = mutableListOf<ContentItem>()

    // The first position is always the result count header
    override fun getItemViewType(position: Int): Int {
        // Every position after 0 is a result row. The values 0 and 1 must match the checks in
        // onCreateViewHolder and onBindViewHolder.
        return if (position == 0) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == 1) {
            SearchItemViewHolder(inflater.inflate(R.layout.item_hckb_search_item, parent, false))
        } else {
            SearchHeaderViewHolder(inflater.inflate(R.layout.item_hckb_search_header, parent, false))
        }
    }

    /**
     * This count includes the header, so 3 results give 4. Before any setItems call it is 0, and
     * no header shows.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header receives items.lastIndex, which equals the number of real results because the
        // placeholder holds index 0. For example, 3 results give 4 entries and a lastIndex of 3.
        if (holder.getViewType() == 1) {
            (holder as SearchItemViewHolder).bind(items[position], theme, listener)
        } else {
            (holder as SearchHeaderViewHolder).bindResultCount(items.lastIndex, theme)
        }
    }

    /**
     * The last row gets 26dp when showLastSpacing is set. With no results, the header is the last
     * row and receives that space.
     */
    override fun getBottomOffset(position: Int): Int {
        return if (showLastSpacing && position == itemCount - 1) {
            context.dpToPxFromInt(26)
        } else itemMargin
    }

    fun setItems(data: List<ContentItem>) {
        items.clear()
        items.addAll(data)
        // Placeholder for the header row
        items.add(0, ContentItem.Empty)
        // Results now sit at positions 1 to n, so items[position] matches each row directly.
        notifyDataSetChanged()
    }

    class SearchHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bindResultCount(count: Int, theme: HCTheme.CardTitleDescriptionTheme) {
            val title = itemView.findViewById<TextView>(R.id.title)
            // The plural form is chosen by count, and count is also the format argument, so 0
            // results and 1 result can get different wording.
            title.text = title.context.resources.getQuantityString(R.plurals.hckb_search_result, count, count)
            title.setTextColor(theme.titleColor)
        }
    }

    class SearchItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val binding = IconItemBinding.bind(itemView)

        /**
         * The description view is returned and is hidden when the subtitle is null or blank.
         */
        fun bindText(
            titleText: CharSequence,
            subTitle: CharSequence? = null
        ): AppCompatTextView {
            with(binding.title) {
                text = titleText
            }
            return binding.description.also {
                with(it) {
                    text = subTitle
                    visibility = if (!subTitle.isNullOrBlank()) View.VISIBLE else View.GONE
                }
            }
        }

        private fun setIconRes(@DrawableRes iconRes: Int) {
            binding.icon.setImageResource(iconRes)
        }

        private fun onItemClick(
            listener: SearchListener,
            item: ContentItem,
            view: View
        ) {
            listener.onSearchItemClick(item)
        }

        fun bind(
            item: ContentItem,
            theme: HCTheme.CardTitleDescriptionTheme,
            listener: SearchListener
        ) {
            // Section rows pass no subtitle, so their description is hidden. Kinds outside these
            // three branches, such as the Empty placeholder, get no text or icon here.
            when (item) {
                is ContentItem.CategoryItem -> {
                    bindText(
                        titleText = item.category.title,
                        subTitle = item.category.description
                    )
                    setIconRes(R.drawable.ic_folder)
                }
                is ContentItem.SectionItem -> {
                    bindText(
                        titleText = item.section.title
                    )
                    setIconRes(R.drawable.ic_bookmark)
                }
                is ContentItem.ArticleItem -> {
                    bindText(
                        titleText = item.article.title,
                        subTitle = item.article.description
                    )
                    setIconRes(R.drawable.ic_drive_file)
                }
                else -> {}
            }
            binding.title.setTextColor(theme.titleAccentColor)
            binding.description.setTextColor(theme.descriptionColor)
            binding.card.setCardBackgroundColor(theme.backgroundColor)
            // SRC_IN keeps the icon's shape from its own alpha and fills that shape with the title
            // color.
            binding.icon.setColorFilter(PorterDuffColorFilter(theme.titleColor, PorterDuff.Mode.SRC_IN))
            // The listener is set again on each bind, so a recycled row reports the item it
            // currently shows.
            binding.root.setOnClickListener {
                onItemClick(listener, item, it)
            }
        }
    }

    interface SearchListener {
        fun onSearchItemClick(item: ContentItem)
    }

    companion object
}
