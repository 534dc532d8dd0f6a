/*
 * RecyclerView holder whose item view is used as an AppCompatButton, styled from HCTheme and wired
 * so a tap calls onStartChat on the adapter listener.
 */
package app.ui.holder

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import app.extensions.setColorFilterFromResource
import com.synevik.library.core.options.design.HCTheme
import ui.dorveno.DorveNoAdapter

internal class ContinueButtonHolder(view: View, private val theme: HCTheme) :
    RecyclerView.ViewHolder(view) {

    fun bind(listener: DorveNoAdapter.DorveNoListener) {
        // The cast throws ClassCastException if the inflated view is not an AppCompatButton.
        with(itemView as AppCompatButton) {
            // With a custom main color, the current background drawable is tinted; otherwise the
            // theme's selector resource replaces it.
            if (theme.usesCustomMainColor()) {
                background.current.setColorFilterFromResource(
                    itemView.context, theme.mainColor
                )
            } else {
                setBackgroundResource(theme.dorveNoTheme.buttonContinueBackgroundSelector)
            }
            // In both branches the text color comes from contrasting against mainColor.
            setTextColor(
                context.getColorCompat(theme.mainColor).getContrastingTextColor()
            )
            setOnClickListener { listener.onStartChat() }
        }
    }
}
