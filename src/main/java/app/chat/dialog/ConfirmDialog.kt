/*
 * Shows a confirmation dialog with no window title, an optional title, an optional message and up
 * to two buttons, where a null text hides its view. Construction inflates the layout and binds the
 * views. Tapping a button runs its callback, if any, and then cancels the dialog.
 */
package app.chat.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import androidx.appcompat.widget.AppCompatButton
import app.databinding.DialogHcBinding

internal class ConfirmDialog(
  context: Context,
  private val title: String?,
  private val message: String?,
  private val positiveText: String? = null,
  private val negativeText: String? = null,
  private val onPositiveClick: (() -> Unit)? = null,
  private val onNegativeClick: (() -> Unit)? = null,
) : Dialog(context) {

  private val binding: DialogHcBinding

  init {
    // This has to come before setContentView, because the platform requires window features to be
    // requested before any content is set.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    binding = DialogHcBinding.inflate(layoutInflater)
    setContentView(binding.root)
    window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    setCancelable(true)
    bindViews()
  }

  private fun bindViews(): AppCompatButton = with(binding) {
    titleText.apply {
      if (title == null) visibility = View.GONE else text = title
    }

    messageText.apply {
      if (message == null) visibility = View.GONE else text = message
    }

    okBtn.apply {
      // A button is wired up only when its text is given. If both texts are null, the only way to
      // close the dialog is a back press, which runs neither callback.
      if (positiveText == null) visibility = View.GONE else {
        setOnClickListener { onPositiveClicked(this@ConfirmDialog, it) }
        text = positiveText
      }
    }

    cancelBtn.apply {
      if (negativeText == null) visibility = View.GONE else {
        setOnClickListener { onNegativeClicked(this@ConfirmDialog, it) }
        text = negativeText
      }
    }
  }

  private fun onPositiveClicked(dialog: ConfirmDialog, view: View) {
    // The callback runs before cancel(), so it fires while the dialog is still showing.
    dialog.onPositiveClick?.invoke()
    dialog.cancel()
  }

  private fun onNegativeClicked(dialog: ConfirmDialog, view: View) {
    dialog.onNegativeClick?.invoke()
    dialog.cancel()
  }
}
