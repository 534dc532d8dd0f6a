/*
 * Shows a category's rows in a RecyclerView, where each run of hidden items is set aside as a
 * collapsible section that a footer row expands and collapses in place. setItems splits the
 * incoming list into shown rows and stored sections. A footer tap goes through the shared inner
 * listener, which splices the section's items into or out of the items list around the footer and
 * records the new state in sectionPositions. A change notification carrying a ChangePayload then
 * rebinds the footer and updates its label. The adapter also answers spacing and divider queries
 * for the item decorations from each row's kind, draft and pinned flags.
 */
package app.articles.list

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ArticleCard
import app.databinding.CategoryItemBinding
import app.databinding.FooterCardBinding
import app.databinding.SectionHeaderBinding
import app.decoration.DividerItemDecoration
import app.decoration.SpacingItemDecoration
import app.extensions.dpToPxFromInt
import app.kb.models.ListOptions
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme.CardTitleDescriptionTheme
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

/**
 * Acts as its own SpacingProvider and DividerFilter. The decorations query it by adapter position,
 * so every spacing and divider decision indexes the same items list that backs the rows.
 */
internal class CategoryArticleAdapter(
    private val context: Context,
    private val showFooter: Boolean,
    private val theme: CardTitleDescriptionTheme,
    private val listener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    SpacingItemDecoration.SpacingProvider,
    DividerItemDecoration.DividerFilter {

    /**
     * Category margin in pixels, read once at construction. It is used as the gap for section
     * headers, section footers and the first article of a block.
     */
    private val categoryMargin =
        context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)

    /**
     * Rows currently shown, in display order. Expanded sections are spliced into this list and
     * removed from it again on collapse.
     */
    private val items = arrayListOf<ListOptions>()
    /**
     * Hidden items set aside per section, keyed by the pageSize of the section's first hidden
     * item. These lists are only ever added into items on expand.
     */
    private val sectionItems = linkedMapOf<Int, List<ListOptions>>()
    /**
     * Expansion state per section id: -1 while collapsed, otherwise the index at which the section
     * was inserted. removeSection falls back to that index if it can't find the section's items.
     */
    private val sectionPositions = linkedMapOf<Int, Int>()

    /**
     * One listener shared by all footer rows, routing each footer tap to insertSection or
     * removeSection.
     */
    private val innerListener = createInnerListener()

    interface OnItemClickListener {
        fun onItemClick(item: ListOptions)
    }

    /**
     * size carries the section id (the item's pageSize) and count carries the number shown on a
     * collapsed footer (the item's page).
     */
    class ChangePayload(val size: Int, val count: Int)

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        /**
         * The default implementation runs the full two-argument bind first, so the payload
         * handling below only adjusts the footer label afterwards.
         */
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) return

        when (holder) {
            is SectionFooterHolder -> {
                // Only a ChangePayload changes the label; with any other payload, the full bind's
                // result stays as it is.
                val payload = payloads.firstOrNull { it is ChangePayload } as? ChangePayload ?: return
                // This runs on a later layout pass, after onSectionAction has already updated
                // sectionPositions, so it reads the new expansion state.
                val isExpand = isSectionExpanded(payload.size)
                if (isExpand) holder.showHideLabel() else holder.showArticleCount(payload.count)
            }
        }
    }

    private fun createInnerListener() = object : OnSectionActionListener {
        override fun onSectionAction(position: Int, item: ListOptions) {
            val isExpand = isSectionExpanded(item.pageSize)
            val payload = ChangePayload(item.pageSize, item.page)

            // When collapsing, the stored position is reset only after removeSection has run,
            // because removeSection may still need it as a fallback.
            if (isExpand) {
                removeSection(item.pageSize, payload)
                sectionPositions[item.pageSize] = -1
            } else {
                // Inserting at the footer's own position puts the section just above the footer.
                // For example, a 3-item section tapped at footer position 5 fills 5..7 and pushes
                // the footer to 8.
                val headerPosition = position
                insertSection(headerPosition, item.pageSize, payload)
                sectionPositions[item.pageSize] = headerPosition
            }
        }
    }

    /**
     * A missing id counts as collapsed, the same as -1.
     */
    private fun isSectionExpanded(sectionId: Int): Boolean {
        return (sectionPositions[sectionId] ?: -1) >= 0
    }

    // Hidden items are collected into collapsible sections keyed by the id of their first item
    private fun groupItems(list: List<ListOptions>) {
        // For [A, B hidden with pageSize 7, C hidden, D], this leaves items as [A, D], sets
        // sectionItems[7] to [B, C] and marks section 7 collapsed.
        var isSectionStart = false
        var section = arrayListOf<ListOptions>()
        var headerId = -1
        list.forEach { option ->
            if (option.hidden) {
                if (!isSectionStart) {
                    isSectionStart = true
                    // A fresh list for each run keeps stored sections from sharing one list.
                    section = arrayListOf()
                    headerId = option.pageSize
                }
                section.add(option)
            } else {
                if (isSectionStart) {
                    isSectionStart = false
                    sectionItems[headerId] = section
                    sectionPositions[headerId] = -1
                    headerId = -1
                }
                items.add(option)
            }
        }
        // The whole row set is replaced, so this triggers a full refresh instead of range
        // notifications.
        notifyDataSetChanged()
    }

    private fun insertSection(position: Int, sectionId: Int, payload: ChangePayload) {
        val section = sectionItems[sectionId] ?: return
        // Inserted at the footer's position, so the footer and every row after it shift down by
        // section.size.
        items.addAll(position, section)
        val insertedSize = section.size
        notifyItemRangeInserted(position, insertedSize)
        // The footer now sits right after the inserted run, and the payload switches its label to
        // the hide text.
        notifyItemChanged(position + insertedSize, payload)
    }

    private fun removeSection(sectionId: Int, payload: ChangePayload) {
        val section = sectionItems[sectionId] ?: return
        val storedPosition = sectionPositions[sectionId] ?: return
        // Other sections may have been expanded or collapsed since this one was inserted
        val position = items.indexOfFirst { it.pageSize == sectionId && it.hidden }
            .takeIf { it >= 0 } ?: storedPosition
        // Items are matched by id and hidden flag rather than by index, because other sections may
        // have shifted them.
        items.removeAll { it.pageSize == sectionId && it.hidden }
        // After the removal, the footer that followed the section moves up to position and is
        // relabelled with the article count.
        notifyItemRangeRemoved(position, section.size)
        notifyItemChanged(position, payload)
    }

    fun setItems(list: List<ListOptions>) {
        // groupItems only appends, so the old rows must be cleared first.
        items.clear()
        groupItems(list)
    }

    fun findHeaderPosition(pageSize: Int): Int {
        // Returns -1 when no kind-1 row has a count equal to pageSize.
        return items.indexOfFirst { it.kind == 1 && it.count == pageSize }
    }

    // Item kinds: 0 category header, 1 section header, 3 section footer, anything else an article
    override fun getItemViewType(position: Int): Int = items[position].kind

    /**
     * Each known kind gets its own layout, and any other view type is inflated as an article card.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> CategoryHeaderHolder(
                inflater.inflate(
                    R.layout.item_hckb_category_header,
                    parent,
                    false
                )
            )
            1 -> SectionHeaderHolder(
                inflater.inflate(
                    R.layout.item_hckb_category_section_header,
                    parent,
                    false
                )
            )
            3 -> SectionFooterHolder(
                inflater.inflate(
                    R.layout.item_hckb_category_section_footer,
                    parent,
                    false
                )
            )
            else -> ArticleHolder(
                inflater.inflate(
                    R.layout.item_hckb_article,
                    parent,
                    false
                )
            )
        }
    }

    override fun getItemCount(): Int = items.size

    /**
     * Footers are told their section's current state, so a recycled footer shows the right label.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is CategoryHeaderHolder -> holder.bind(item, theme)
            is SectionHeaderHolder -> holder.bind(item, theme, listener)
            is SectionFooterHolder -> holder.bind(item, theme, isSectionExpanded(item.pageSize), innerListener)
            is ArticleHolder -> holder.bind(item, theme, listener)
        }
    }

    override fun getTopOffset(position: Int): Int {
        return when (items.getOrNull(position)?.kind) {
            1 -> categoryMargin
            // First articles start a rounded block and get a top gap matching the card's
            // top margin.
            2 -> if (items[position].draft) categoryMargin else 0
            else -> 0
        }
    }

    override fun getBottomOffset(position: Int): Int {
        // The footer case is checked first, so a footer in last place still gets categoryMargin.
        // Otherwise, the last row gets 14dp when showFooter is set, and every other row gets 1dp.
        return when {
            items.getOrNull(position)?.kind == 3 -> categoryMargin
            showFooter && position == itemCount - 1 -> context.dpToPxFromInt(14)
            else -> context.dpToPxFromInt(1)
        }
    }

    override fun shouldDraw(position: Int): Boolean {
        // Positions outside items default to drawing a divider.
        val item = items.getOrNull(position) ?: return true
        return when (item.kind) {
            // No divider is drawn for section headers or for kind-2 items other than the last.
            1 -> false
            2 -> item.pinned
            else -> true
        }
    }

    class CategoryHeaderHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = CategoryItemBinding.bind(itemView)

        fun bind(item: ListOptions, theme: CardTitleDescriptionTheme) {
            binding.categoryTitle.text = item.title
            binding.categoryTitle.setTextColor(theme.titleColor)
            binding.categoryDescription.text = item.slug
            // The description is hidden when slug is null or blank.
            binding.categoryDescription.isVisible = !item.slug.isNullOrBlank()
            binding.categoryDescription.setTextColor(theme.descriptionColor)
        }
    }

    class SectionHeaderHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = SectionHeaderBinding.bind(itemView)

        fun bind(item: ListOptions, theme: CardTitleDescriptionTheme, listener: OnItemClickListener) {
            binding.sectionTitle.text = item.title
            binding.sectionTitle.setTextColor(theme.titleColor)
            // SRC_IN keeps the indicator's shape and replaces its colour with the accent colour.
            binding.sectionIndicator.background.setColorFilter(
                PorterDuffColorFilter(
                    theme.titleAccentColor,
                    PorterDuff.Mode.SRC_IN
                )
            )
            binding.card.setCardBackgroundColor(theme.backgroundColor)
            // Headers use the top style, while footers use the bottom style.
            binding.card.applyTopStyle()
        }
    }

    class ArticleHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = ArticleCard.bind(itemView)

        /**
         * Side margins are always categoryMargin. The cast requires the card's parent to give it
         * margin layout params, otherwise it throws ClassCastException.
         */
        private fun HcOptRoundCardView.applyMargins(item: ListOptions) {
            val categoryMargin = context.resources.getDimensionPixelSize(R.dimen.hckb_category_margin)
            // A first article rounds and spaces the top, a last one the bottom. This mirrors the corner flags
            // passed to setRoundedCorners.
            val top = if (item.draft) categoryMargin else 0
            val bottom = if (item.pinned) categoryMargin else 0
            (layoutParams as ViewGroup.MarginLayoutParams).setMargins(
                categoryMargin,
                top,
                categoryMargin,
                bottom
            )
        }

        fun bind(item: ListOptions, theme: CardTitleDescriptionTheme, listener: OnItemClickListener) {
            binding.articleTitle.text = item.title
            binding.articleTitle.setTextColor(theme.titleAccentColor)
            binding.articleDescription.text = item.slug
            binding.articleDescription.isVisible = !item.slug.isNullOrBlank()
            binding.articleDescription.setTextColor(theme.descriptionColor)

            // Draft rows get the top style, and all other rows the plain style.
            if (!item.draft) {
                binding.cardView.applyPlainStyle()
            } else {
                binding.cardView.applyTopStyle()
            }

            binding.cardView.setCardBackgroundColor(theme.backgroundColor)
            binding.cardView.applyMargins(item)
            // The first two flags follow draft and the last two follow pinned, so a row that is
            // both draft and pinned gets all four corners rounded.
            binding.cardView.setRoundedCorners(item.draft, item.draft, item.pinned, item.pinned)
            // The listener captures this item, and rebinding a recycled holder replaces it.
            binding.root.setOnClickListener { listener.onItemClick(item) }
        }
    }

    class SectionFooterHolder constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val binding = FooterCardBinding.bind(itemView)

        fun showHideLabel() {
            binding.footerTitle.text = binding.root.context.getString(R.string.hckb_hide_articles)
        }

        fun showArticleCount(count: Int) {
            // count is passed both as the plural quantity and as the format argument.
            binding.footerTitle.text = binding.root.context.resources.getQuantityString(R.plurals.hckb_see_all_articles_count, count, count)
        }

        fun bind(item: ListOptions, theme: CardTitleDescriptionTheme, isExpand: Boolean, listener: OnSectionActionListener) {
            binding.footerCard.setCardBackgroundColor(theme.backgroundColor)
            binding.footerCard.applyBottomStyle()
            binding.footerTitle.setTextColor(theme.descriptionColor)

            // page is the collapsed count, the same value onSectionAction puts into
            // ChangePayload.count.
            if (isExpand) showHideLabel() else showArticleCount(item.page)

            binding.root.setOnClickListener {
                // adapterPosition is read at tap time, so rows inserted or removed above this
                // footer since binding are taken into account.
                listener.onSectionAction(adapterPosition, item)
            }
        }
    }

    /**
     * Implemented by innerListener. Footers report their current position and their item.
     */
    interface OnSectionActionListener {
        fun onSectionAction(position: Int, item: ListOptions)
    }
}
