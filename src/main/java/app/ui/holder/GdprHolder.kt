/*
 * RecyclerView holder for a consent checkbox row: an image indicator beside text that contains a
 * clickable link phrase. The holder keeps its own checked flag. Tapping the indicator, or the text
 * outside the link, toggles the flag and reports the new state through onGdprToggled. Tapping the
 * link passes the FormField's value to onLinkClicked instead. applyTint, setTint and showError
 * recolor the indicator and the text together.
 */
package app.ui.holder

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView
import app.databinding.CheckboxFieldBinding
import app.extensions.getColorCompat
import app.extensions.getColorFromResource
import com.synevik.library.R
import com.synevik.library.core.options.design.HCTheme
import ui.form.FormField
import ui.dorveno.DorveNoAdapter

internal class GdprHolder(
    view: View, private val theme: HCTheme
) : RecyclerView.ViewHolder(view) {

    private val binding = CheckboxFieldBinding.bind(view)
    /**
     * The flag is not reset in bind, so a recycled holder keeps the previous row's state and bind
     * redraws it.
     */
    private var checked = false

    fun bind(item: FormField, listener: DorveNoAdapter.DorveNoListener) {

        val messageTheme = theme.dorveNoTheme

        val context = binding.rootLayout.context
        val inputFieldTextColor = context.getColorCompat(messageTheme.inputFieldTextColor)

        // SRC_IN paints the indicator's opaque pixels in the input text color.
        binding.checkboxIndicator.colorFilter = PorterDuffColorFilter(
            inputFieldTextColor, PorterDuff.Mode.SRC_IN
        )
        binding.checkboxIndicator.setOnClickListener {
            toggleAndNotify(listener, item)
        }

        // The link phrase is formatted into the description, then found again by indexOf, and its
        // first occurrence sets the span range.
        val linkDesc = itemView.context.getString(R.string.hc_pre_chat_gdpr_link_text)
        val descriptionText = itemView.context.getString(R.string.hc_pre_chat_gdpr, linkDesc)
        val stringBuilder = SpannableStringBuilder(descriptionText)
        val linkStart = stringBuilder.indexOf(linkDesc)

        // Link color priority: custom main color first, then gdprLinkTextColor, then
        // inputFieldTextColor.
        val linkColor = if (theme.usesCustomMainColor()) theme.mainColor
        else messageTheme.gdprLinkTextColor ?: messageTheme.inputFieldTextColor
        val finalLinkColor = context.getColorCompat(linkColor)

        // Both spans cover the same range. INCLUSIVE_EXCLUSIVE extends a span to text inserted at
        // its start, not at its end.
        stringBuilder
            .setSpan(GdprLinkSpan(item, listener), linkStart, linkStart + linkDesc.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        stringBuilder
            .setSpan(ForegroundColorSpan(finalLinkColor), linkStart, linkStart + linkDesc.length,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
            )
        binding.field.apply {
            text = stringBuilder
            setTextColor(itemView.getColorFromResource(messageTheme.inputFieldTextColor))
            setHintTextColor(itemView.getColorFromResource(messageTheme.inputFieldTextHintColor))
            // ClickableSpan only receives taps when LinkMovementMethod is set.
            movementMethod = LinkMovementMethod.getInstance()
            setOnClickListener {
                // The code treats a selection of -1 at both ends as a tap outside the link, and
                // only such a tap toggles the box.
                if (binding.field.selectionStart == -1 && binding.field.selectionEnd == -1) {
                    toggleAndNotify(listener, item)
                    // Re-tinting only when the box becomes checked replaces any error red from
                    // showError; unchecking keeps the current tint.
                    if (checked) setTint(inputFieldTextColor)
                }
            }
        }

        // Redraws the indicator from the stored flag.
        setChecked(checked)
    }

    /**
     * Red stays until setTint or applyTint sets another color.
     */
    fun showError() = applyTint(itemView.context.getColorCompat(R.color.hc_color_red_error))

    /**
     * Updates the flag and icon only, without notifying the listener.
     */
    fun setChecked(boolean: Boolean) {
        checked = boolean
        val indicatorRes =
            if (checked) R.drawable.ic_check_box else R.drawable.ic_check_box_blank
        binding.checkboxIndicator.setImageResource(indicatorRes)
    }

    fun setTint(@ColorInt color: Int) = applyTint(color)

    fun applyTint(@ColorInt color: Int) {
        binding.checkboxIndicator.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        binding.field.setTextColor(color)
    }

    private fun toggle() = setChecked(!checked)

    /**
     * The toggle runs first, so the listener receives the new state.
     */
    private fun toggleAndNotify(
        listener: DorveNoAdapter.DorveNoListener,
        item: FormField
    ) {
        toggle()
        listener.onGdprToggled(item, checked)
    }

    class GdprLinkSpan(
        private val item: FormField,
        private val listener: DorveNoAdapter.DorveNoListener
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            // A null field value makes a link tap do nothing.
            item.value?.let {
                listener.onLinkClicked(it)
            }
        }
    }
}
