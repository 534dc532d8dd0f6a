/*
 * RecyclerView holder for an editable form field that reports each text change as a key and value
 * pair to onFormSubmit. bind sets the hint, input type, IME action and theme colors, then swaps in
 * a fresh TextChangeWatcher tied to the current FormField. The watcher field holds the attached
 * watcher, so the next bind can remove it and a reused field never reports under two keys.
 */
package app.ui.holder

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.recyclerview.widget.RecyclerView
import app.databinding.RequiredFieldBinding
import app.extensions.getColorFromResource
import com.synevik.library.core.options.design.HCTheme
import ui.form.FormField
import ui.dorveno.DorveNoAdapter

internal class TextFieldHolder(
    view: View, private val theme: HCTheme
) : RecyclerView.ViewHolder(view) {

    private val binding = RequiredFieldBinding.bind(view)
    /**
     * Null before the first bind.
     */
    private var watcher: TextChangeWatcher? = null

    fun bind(item: FormField, isLast: Boolean, listener: DorveNoAdapter.DorveNoListener) {

        val messageTheme = theme.dorveNoTheme

        val fieldHint =
            item.labelRes
                ?.let { binding.rootLayout.context.getString(it) }
                ?: item.hint

        binding.field.apply {
            hint = fieldHint
            // lineCount is applied as the raw InputType flags; when it is null the field falls
            // back to plain text.
            inputType = item.lineCount ?: InputType.TYPE_CLASS_TEXT
            // The last field shows Done; every other field shows Next to move focus on.
            imeOptions =
                if (isLast) EditorInfo.IME_ACTION_DONE else EditorInfo.IME_ACTION_NEXT
            setTextColor(itemView.getColorFromResource(messageTheme.inputFieldTextColor))
            setBackgroundResource(messageTheme.inputFieldBackgroundDrawableRes)
            setHintTextColor(itemView.getColorFromResource(messageTheme.inputFieldTextHintColor))
            // A recycled holder drops the watcher of the field it showed before.
            removeTextChangedListener(watcher)
            // The new watcher captures this bind's item, so edits report under the current key.
            watcher = TextChangeWatcher(listener, item).also { addTextChangedListener(it) }
        }
        // GONE rather than INVISIBLE, so optional fields leave no space for the indicator.
        binding.requiredIndicator.visibility =
            if (item.isRequired) View.VISIBLE else View.GONE
    }

    /**
     * Carries the listener and item for one binding; of its callbacks, only afterTextChanged does
     * any work.
     */
    class TextChangeWatcher(
        private val listener: DorveNoAdapter.DorveNoListener,
        private val item: FormField
    ) : TextWatcher {

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
            // ignore
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
            // ignore
        }

        override fun afterTextChanged(s: Editable?) {
            // Fires after every edit, including text set in code while the watcher is attached; a
            // null Editable is sent as a null value.
            listener.onFormSubmit(
                key = item.key, value = s?.toString()
            )
        }
    }
}
