/*
 * Renders a pre-chat form as a RecyclerView list with one row per form field, plus a title row
 * added in front and a continue button added at the end. Each field's type code is used as the
 * view type, which chooses the holder, its layout and how it is bound. Holders get the current
 * theme when created and pass user actions to the listener. The checkbox and department picker are
 * refreshed through notifyItemChanged with a payload, so only those rows update. The adapter also
 * gives per-row spacing in dp, converted to pixels, to a spacing item decoration.
 */
package ui.dorveno

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.decoration.SpacingItemDecoration.SpacingProvider
import app.extensions.dpToPxFromInt
import app.ui.holder.CardHolder
import app.ui.holder.ContinueButtonHolder
import app.ui.holder.GdprHolder
import app.ui.holder.SelectableHolder
import app.ui.holder.TextFieldHolder
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme
import ui.form.FormField
import ui.form.FormField.FieldHint
import ui.form.FormField.FieldType

class DorveNoAdapter(
    private val context: Context,
    private val listener: DorveNoListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), SpacingProvider {

    private var items: MutableList<FormField> = mutableListOf()
    private var theme: HCTheme = HCTheme.Builder(HCTheme.Type.DEFAULT).build()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Any type code without its own branch, INPUT included, falls back to the text field
        // layout.
        return when (viewType) {
            FieldType.TITLE.code -> {
                CardHolder(
                    inflater.inflate(
                        R.layout.layout_hc_pre_chat_welcome_message,
                        parent,
                        false
                    ), theme
                )
            }

            FieldType.BUTTON.code -> {
                ContinueButtonHolder(
                    inflater.inflate(R.layout.layout_hc_pre_chat_button, parent, false),
                    theme
                )
            }

            FieldType.DEPARTMENT_PICKER.code -> {
                SelectableHolder(
                    inflater.inflate(R.layout.layout_hc_pre_chat_picker, parent, false),
                    theme
                )
            }

            FieldType.GDPR_CHECKBOX.code -> {
                GdprHolder(
                    inflater.inflate(R.layout.layout_hc_pre_chat_checkbox, parent, false),
                    theme
                )
            }

            else -> {
                TextFieldHolder(
                    inflater.inflate(R.layout.layout_hc_pre_chat_input, parent, false),
                    theme
                )
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type.code
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder.itemViewType) {
            FieldType.TITLE.code -> {
                with(holder as CardHolder) {
                    applyTheme()
                }
            }

            FieldType.INPUT.code -> {
                with(holder as TextFieldHolder) {
                    // The flag is true only for the row three from the end. With six rows (title,
                    // three inputs, checkbox, button), it is true at position 3, the last input.
                    bind(item, position == itemCount - 3, listener)
                }
            }

            FieldType.BUTTON.code -> {
                with(holder as ContinueButtonHolder) {
                    bind(listener)
                }
            }

            FieldType.DEPARTMENT_PICKER.code -> {
                with(holder as SelectableHolder) {
                    bind(item, listener)
                }
            }

            FieldType.GDPR_CHECKBOX.code -> {
                with(holder as GdprHolder) {
                    bind(item, listener)
                }
            }

            else -> {

            }
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // Any non-empty payload makes a checkbox row show its error, whatever the payload holds. A
        // picker row takes the department name from the first payload only. Empty payloads fall
        // through to the full bind.
        if (payloads.isNotEmpty()) {
            if (holder is GdprHolder) {
                holder.showError()
            }
            if (holder is SelectableHolder) {
                val name = (payloads.first() as DepartmentPayload).departmentName
                holder.setText(name)
            }
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    /**
     * Replaces all rows. The title always sits at position 0 and the button last, so the list has
     * two more rows than the data given.
     */
    fun setItems(data: List<FormField>) {
        items.clear()
        items.add(FormField(type = FieldType.TITLE))
        items.addAll(data)
        items.add(FormField(type = FieldType.BUTTON))

        notifyDataSetChanged()
    }

    /**
     * Holders are handed the theme only in onCreateViewHolder; the full refresh below asks the
     * list to bind again.
     */
    fun setTheme(theme: HCTheme) {
        this.theme = theme
        notifyDataSetChanged()
    }

    fun updateGdprCheckbox() {
        // Returns without notifying when there is no checkbox row. The payload carries no data and
        // only selects the partial bind path.
        val checkboxPosition = items.indexOfFirst { 
            it.type == FieldType.GDPR_CHECKBOX
        }.takeIf { it >= 0 } ?: return

        notifyItemChanged(checkboxPosition, DepartmentPayload())
    }

    /**
     * Does nothing when the form has no department picker; otherwise only the picker row is
     * refreshed with the new name.
     */
    fun updateDepartmentPicker(index: Int, departmentName: String) {
        val checkboxPosition = items.indexOfFirst {
            it.type == FieldType.DEPARTMENT_PICKER
        }.takeIf { it >= 0 } ?: return

        notifyItemChanged(checkboxPosition, DepartmentPayload(
            index = index,
            departmentName = departmentName
        ))
    }

    override fun getTopOffset(position: Int): Int {
        // This when has no else branch, so it must cover every field type, and a new type needs a
        // branch here. Values are in dp; a button row, for example, gets 18 dp above it.
        val top = when (items[position].type) {
            FieldType.TITLE,
                FieldType.INPUT,
                FieldType.DEPARTMENT_PICKER,
            FieldType.GDPR_CHECKBOX -> 10
            FieldType.BUTTON -> 18
        }
        return context.dpToPxFromInt(top)
    }

    override fun getBottomOffset(position: Int): Int {
        // Only the title row gets space below it, 22 dp; every other row gets 0.
        val bottom = when (items[position].type) {
            FieldType.TITLE -> 22
            else -> 0
        }
        return context.dpToPxFromInt(bottom)
    }

    override fun getStartOffset(position: Int): Int {
        val left = when (items[position].type) {
            FieldType.TITLE -> 10
            FieldType.BUTTON -> 14
            else -> 18
        }
        return context.dpToPxFromInt(left)
    }

    override fun getEndOffset(position: Int): Int {
        // End, left and right offsets keep the provider's default behaviour.
        return super.getEndOffset(position)
    }

    override fun getLeftOffset(position: Int): Int {
        return super.getLeftOffset(position)
    }

    override fun getRightOffset(position: Int): Int {
        return super.getRightOffset(position)
    }

    interface DorveNoListener {
        fun onStartChat()
        fun onOptionSelected(selectedOption: FieldHint?)
        fun onFormSubmit(key: String, value: String?)
        fun onGdprToggled(item: FormField, isChecked: Boolean)
        fun onLinkClicked(url: String)
    }

    // The index is accepted but not kept; only the department name is delivered
    class DepartmentPayload (
        index: Int = -1,
        val departmentName: String? = null
    )
}
