/*
 * Shows documents in a RecyclerView, with filtering by name and selection by tapping a row.
 * DocumentFilter builds a matching sublist from the adapter's full items and swaps it into
 * filteredList, which drives every position and count. Each bind draws the row's icon, type label,
 * name and size. It routes taps on the row or checkbox to onItemClick, which records the path in
 * AppConfig, and checkbox state changes to CheckedChangeListener, which toggles the adapter's own
 * selection and the row background. The optional SelectionListener hears about every tap.
 */
package app.picker

import android.content.Context
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import app.config.AppConfig
import app.databinding.FileItem
import models.Document
import com.synevik.library.R
import com.synevik.library.utils.views.HCSmoothCheckBox
import java.util.Locale
import photopicker.SelectableAdapter
import photopicker.SelectionListener

/**
 * filteredList holds the rows on screen and is replaced on each filter publish, while the
 * superclass gets the starting list and the already selected paths.
 */
internal class DocumentAdapter(
    private val context: Context,
    private var filteredList: List<Document>,
    selectedPaths: List<String>,
    private val listener: SelectionListener?,
) : SelectableAdapter<DocumentAdapter.DocumentViewHolder, Document>(
    filteredList,
    selectedPaths
), Filterable {

    /**
     * A single filter instance is created here and returned on each getFilter call.
     */
    private val documentFilter: Filter = DocumentFilter()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val inflater = LayoutInflater.from(context)
        val itemView = inflater.inflate(R.layout.item_hc_layout_doc, parent, false)
        return DocumentViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        // Positions index the filtered list, not the full items, so after filtering position 0 is
        // the first match.
        val document = filteredList[position]
        holder.bind(document, listener)
    }

    override fun getItemCount(): Int = filteredList.size

    override fun getFilter(): Filter = documentFilter

    inner class DocumentFilter : Filter() {

        /**
         * Both sides are lowercased with the root locale, so "REP" matches "annual report.pdf". An
         * empty pattern returns all items, and documents with a null name never match a non-empty
         * pattern.
         */
        override fun performFiltering(charSequence: CharSequence): FilterResults {
            val filterPattern = charSequence.toString()
            val resultList = if (filterPattern.isEmpty()) {
                items
            } else {
                val newList = ArrayList<Document>()
                for (document in items) {
                    document.name?.let {
                        if (it.lowercase(Locale.ROOT).contains(filterPattern.lowercase(Locale.ROOT))) {
                            newList.add(document)
                        }
                    }
                }
                newList
            }
            return FilterResults().apply {
                values = resultList
            }
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // The cast holds because performFiltering only ever stores a List<Document> in values;
            // the whole list is then redrawn.
            filteredList = filterResults.values as List<Document>
            notifyDataSetChanged()
        }
    }

    inner class DocumentViewHolder(
        view: View,
    ) : RecyclerView.ViewHolder(view) {

        private val binding = FileItem.bind(view)

        fun bind(document: Document, listener: SelectionListener?) {
            val iconResId = document.fileType?.iconRes ?: R.drawable.ic_hc_file_unknown
            with(binding) {
                fileIcon.setImageResource(iconResId)
                // The type label only shows when the icon is the unknown-file or PDF icon; with a
                // null fileType it shows empty text.
                if (iconResId == R.drawable.ic_hc_file_unknown ||
                    iconResId == R.drawable.ic_hc_file_pdf
                ) {
                    fileTypeText.visibility = View.VISIBLE
                    fileTypeText.text = document.fileType?.label
                } else {
                    fileTypeText.visibility = View.GONE
                }
                fileNameText.text = document.name
                // A null or non-numeric size such as "abc" is formatted as 0.
                fileSizeText.text = Formatter.formatShortFileSize(
                    context,
                    document.size?.toLongOrNull() ?: 0L
                )
                root.setOnClickListener { onItemClick(document, listener) }
                // The old listener is removed before restoring the checked state, so binding a
                // recycled row does not call toggleSelection for this document.
                checkBox.setOnCheckedChangeListener(null)
                checkBox.setOnClickListener { onItemClick(document, listener) }
                checkBox.isChecked = isSelected(document)
                root.setBackgroundResource(
                    if (isSelected(document)) R.color.bg_gray else R.color.hc_color_white
                )
                checkBox.visibility = if (isSelected(document)) View.VISIBLE else View.GONE
                // It is attached only after the state is set, so only later changes toggle the
                // adapter's selection.
                checkBox.setOnCheckedChangeListener(
                    CheckedChangeListener(
                        adapter = this@DocumentAdapter,
                        document = document,
                        binding = binding
                    )
                )
            }
        }

        private fun onItemClick(document: Document, listener: SelectionListener?) {
            val path = document.path
            // In mode 1 the path is recorded without touching the checkbox. Otherwise a checked
            // row is deselected, and an unchecked row is selected only while AppConfig.canSelect
            // allows it. The listener is still notified when nothing changed.
            if (AppConfig.selectionMode == 1) {
                AppConfig.select(path, 2)
            } else {
                if (binding.checkBox.isChecked) {
                    path?.let { AppConfig.deselect(it, 2) }
                    binding.checkBox.setCheckedState(!binding.checkBox.isChecked, true)
                    binding.checkBox.visibility = View.GONE
                } else if (AppConfig.canSelect()) {
                    AppConfig.select(path, 2)
                    binding.checkBox.setCheckedState(!binding.checkBox.isChecked, true)
                    binding.checkBox.visibility = View.VISIBLE
                }
            }
            listener?.onSelectionChanged()
        }

        inner class CheckedChangeListener(
            private val adapter: DocumentAdapter,
            private val document: Document,
            private val binding: FileItem
        ) : HCSmoothCheckBox.OnCheckedChangeListener {
            override fun onCheckedChanged(checkBox: HCSmoothCheckBox, checked: Boolean) {
                // This toggles the adapter's own selection, which is kept apart from the AppConfig
                // record, and the background follows the new checked value.
                adapter.toggleSelection(document)
                binding.root.setBackgroundResource(
                    if (checked) R.color.bg_gray else R.color.hc_color_white
                )
            }

        }
    }
}
