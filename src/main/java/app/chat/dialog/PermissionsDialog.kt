/*
 * Shows a dialog from a fixed layout and colors its card, header, message and two buttons from a
 * PermissionsTheme. Construction alone displays the dialog, because setupViews calls show() from
 * init. Each button runs its optional callback and then dismisses the dialog. PermissionsTheme
 * holds resolved color ints and can also be built from an HCSystemAlertsTheme by resolving its
 * color resources through a context.
 */
package app.chat.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import app.extensions.getColorCompat
import com.synevik.library.R
import com.synevik.library.core.options.design.HCSystemAlertsTheme

internal class PermissionsDialog(
  context: Context,
  private val message: String?,
  private val themeModel: PermissionsTheme,
  private val onOkClick: (() -> Unit)? = null,
  private val onCloseClick: (() -> Unit)? = null,
) : Dialog(context) {

  init {
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    setContentView(R.layout.dialog_hc_attachment_permissions)
    setCancelable(true)
    this.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    setupViews()
  }

  private fun setupViews() {
    // Copies the current window attributes so that only the width and height change, and sets both
    // to WRAP_CONTENT.
    var layoutParams = WindowManager.LayoutParams()
    layoutParams.copyFrom(this.window?.attributes)
    val displayWidth = WindowManager.LayoutParams.WRAP_CONTENT
    val displayHeight = WindowManager.LayoutParams.WRAP_CONTENT
    layoutParams.width = displayWidth
    layoutParams.height = displayHeight

    findViewById<CardView>(R.id.dialog_container)
      .setCardBackgroundColor(themeModel.backgroundColor)
    findViewById<View>(R.id.dialog_header)
      .setBackgroundColor(themeModel.headerColor)
    findViewById<TextView>(R.id.content).apply {
      setTextColor(themeModel.messageTextColor)
      // A null message leaves the text view empty rather than hiding it.
      text = message
    }
    findViewById<AppCompatButton>(R.id.btn_close).apply {
      setTextColor(themeModel.cancelButtonTextColor)
      setText(R.string.hc_permissions_cancel)
      setOnClickListener { onCloseClicked(this@PermissionsDialog, it) }
    }
    findViewById<AppCompatButton>(R.id.btn_ok).apply {
      setTextColor(themeModel.acceptButtonTextColor)
      setText(R.string.hc_permissions_ok)
      setOnClickListener { onOkClicked(this@PermissionsDialog, it) }
    }

    // The copied attributes are written back after show(), so the wrap-content size applies to the
    // window that is now displayed. Callers do not need to call show() themselves.
    show()
    window?.attributes = layoutParams
  }

  private fun onCloseClicked(dialog: PermissionsDialog, view: View) {
    dialog.onCloseClick?.invoke()
    // This uses dismiss(), so unlike ConfirmDialog it triggers no cancel listener.
    dialog.dismiss()
  }

  private fun onOkClicked(dialog: PermissionsDialog, view: View) {
    dialog.onOkClick?.invoke()
    dialog.dismiss()
  }

  class PermissionsTheme(
    @ColorInt val headerColor: Int,
    @ColorInt val backgroundColor: Int,
    @ColorInt val messageTextColor: Int,
    @ColorInt val acceptButtonTextColor: Int,
    @ColorInt val cancelButtonTextColor: Int,
  ) {

    /**
     * Resolves each color resource id from the system-alerts theme into a color int through
     * getColorCompat.
     */
    constructor(ctx: Context, dialogTheme: HCSystemAlertsTheme) : this(
      headerColor = ctx.getColorCompat(dialogTheme.headerColor),
      backgroundColor = ctx.getColorCompat(dialogTheme.backgroundColor),
      messageTextColor = ctx.getColorCompat(dialogTheme.messageTextColor),
      acceptButtonTextColor = ctx.getColorCompat(dialogTheme.acceptButtonTextColor),
      cancelButtonTextColor = ctx.getColorCompat(dialogTheme.cancelButtonTextColor),
    )
  }
}
