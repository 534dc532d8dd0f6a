/*
 * Holds a progress indicator row whose color comes from the theme controller under the
 * progress-views key.
 */
package app.chat.holders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.chatstyle.MessageDrawables
import com.synevik.library.R
import com.synevik.library.utils.views.indicator.AVLoadingIndicatorView

internal class ProgressViewHolder(view : View, private val themeController : MessageDrawables) : RecyclerView.ViewHolder(view) {

    private val progressIndicator: AVLoadingIndicatorView? = view.findViewById(R.id.hc_progress_indicator)

    /**
     * This is not called on construction, so the owner must invoke it. Without the indicator view
     * it does nothing.
     */
    fun applyIndicatorColor() {
        progressIndicator?.setIndicatorColor(themeController.getColor("chatArea.progressViewsColor"))
    }
}
