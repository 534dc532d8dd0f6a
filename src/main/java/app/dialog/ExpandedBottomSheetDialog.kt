/*
 * Makes a bottom sheet dialog draw edge to edge over a transparent window and opens its sheet
 * either fully or half expanded. When the dialog is created, onCreate turns off system-window
 * fitting on the container and coordinator, clears the window and status bar colours, and may set
 * the sheet width from a dimension resource. show() and showHalfExpanded() both call the base
 * show() first, which builds the content, and then post a state change to the sheet view. The two
 * private helpers set that state through the sheet's BottomSheetBehavior.
 */
package app.dialog

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import com.google.android.material.R as MaterialR
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.synevik.library.R
import app.extensions.DimenUtils

/**
 * @suppress
 */
public open class ExpandedBottomSheetDialog : BottomSheetDialog {

    public constructor(context: Context) : super(context)
    public constructor(context: Context, theme: Int) : super(context, theme)
    public constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?)
            : super(context, cancelable, cancelListener)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With fitsSystemWindows off, these views stop padding themselves for the system bars, and
        // the transparent background lets the sheet reach the screen edges.
        window?.let { window ->
            window.findViewById<View>(R.id.container)?.fitsSystemWindows = false
            window.findViewById<View>(R.id.coordinator)?.fitsSystemWindows = false
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Window.statusBarColor exists only from API 21, so older devices keep the theme's
            // status bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.statusBarColor = Color.TRANSPARENT
            }
        }
        val bottomSheetDesign: View? = findViewById(MaterialR.id.design_bottom_sheet)
        if (bottomSheetDesign != null) {
            val width: Int = DimenUtils.getDimenPx(context, R.dimen.hc_bottom_dialog_width)
            val params = bottomSheetDesign.layoutParams
            // Only a positive resource value replaces the width; zero or negative keeps whatever
            // width the layout already set.
            if (width > 0) {
                params.width = DimenUtils.getDimenPx(context, R.dimen.hc_bottom_dialog_width)
            }
            // Assigning layoutParams back requests a new layout, so the changed width takes
            // effect.
            bottomSheetDesign.layoutParams = params
        }
    }

    override fun show() {
        super.show()
        val bottomSheet: View? = findViewById(MaterialR.id.design_bottom_sheet)
        if (bottomSheet != null) {
            // The state change is posted so it runs after show() returns and the queued view work
            // has run; the view must carry a BottomSheetBehavior, or from() throws.
            bottomSheet.post { expandSheet(bottomSheet) }
        }
    }

    /**
     * Calls the base show() directly, so the full-expand step in the overridden show() does not
     * run and only the half-expanded state is applied.
     */
    public fun showHalfExpanded() {
        super.show()
        val bottomSheet: View? = findViewById(MaterialR.id.design_bottom_sheet)
        if (bottomSheet != null) {
            bottomSheet.post { halfExpandSheet(bottomSheet) }
        }
    }

    private fun expandSheet(bottomSheet: View) {
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_EXPANDED
    }

    private fun halfExpandSheet(bottomSheet: View) {
        val behavior: BottomSheetBehavior<View> = BottomSheetBehavior.from(bottomSheet)
        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
    }
}
