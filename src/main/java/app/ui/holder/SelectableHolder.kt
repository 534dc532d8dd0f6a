/*
 * RecyclerView holder for a picker-style row. bind shows the field's label or hint as the row's
 * text, applies theme colors and background, and reports taps to onOptionSelected with the field's
 * autofillHint. setText overwrites that text from outside, and the next bind resets it to the
 * label again.
 */
package app.ui.holder

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.databinding.PickerFieldBinding
import app.extensions.getColorFromResource
import app.extensions.getColorCompat
import com.synevik.library.core.options.design.HCTheme
import ui.form.FormField
import ui.dorveno.DorveNoAdapter

internal class SelectableHolder(
    view: View, private val theme: HCTheme
) : RecyclerView.ViewHolder(view) {

    private val binding = PickerFieldBinding.bind(view)

    /**
     * A null text clears the field.
     */
    fun setText(text: String?) {
        binding.field.text = text
    }

    fun bind(item: FormField, listener: DorveNoAdapter.DorveNoListener) {
        val messageTheme = theme.dorveNoTheme

        // A labelRes, when present, wins over the plain hint; if both are null the text is null.
        val fieldHint =
            item.labelRes
                ?.let { binding.rootLayout.context.getString(it) }
                ?: item.hint

        binding.field.apply {
            // The label is written as text rather than as a hint.
            text = fieldHint
            setTextColor(itemView.getColorFromResource(messageTheme.inputFieldTextColor))
            setBackgroundResource(messageTheme.inputFieldBackgroundDrawableRes)
            setHintTextColor(itemView.getColorFromResource(messageTheme.inputFieldTextHintColor))
            // Only the autofillHint is reported, not the FormField itself.
            setOnClickListener {
                listener.onOptionSelected(item.autofillHint)
            }
        }

        with(binding.pickerIndicator) {
            val indicatorColor = binding.rootLayout.context
                .getColorCompat(messageTheme.inputFieldTextColor)
            // SRC_IN tints the picker indicator with the same color as the field text.
            colorFilter = PorterDuffColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN)
        }

    }
}
