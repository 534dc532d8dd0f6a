/*
 * RecyclerView holder for a card row whose background and text colors stay unset until applyTheme
 * reads them from the supplied HCTheme.
 */
package app.ui.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.databinding.WelcomeMessageBinding
import app.extensions.getColorFromResource
import com.synevik.library.core.options.design.HCTheme

internal class CardHolder(
    view: View, private val theme: HCTheme
) : RecyclerView.ViewHolder(view) {

    private val binding = WelcomeMessageBinding.bind(view)

    fun applyTheme() {

        // Both colors are resource ids from dorveNoTheme, resolved against the item view's
        // context.
        val messageTheme = theme.dorveNoTheme

        binding.container.setCardBackgroundColor(
            itemView.getColorFromResource(messageTheme.messageBackgroundColor)
        )
        binding.welcomeMessage.setTextColor(
            itemView.getColorFromResource(messageTheme.messageTextColor)
        )
    }
}
