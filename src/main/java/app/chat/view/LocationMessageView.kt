/*
 * Draws a location message part: a place icon and a title inside a container. The container's
 * colours and stroked background come from MessageDrawables according to the author flag.
 * setAuthor stores that flag and onThemeChanged reads it, so the flag must be set first for the
 * theme to match the sender. setLoading toggles the icon container's loading indicator.
 */
package app.chat.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.chat.message.Message
import app.chatstyle.MessageDrawables
import app.databinding.LayoutHcLocationBinding
import com.synevik.library.R

internal class LocationMessageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs), MessageDrawables.ThemeListener {

    /**
     * Inflated with attachToParent true, so the layout's views become children of this
     * ConstraintLayout.
     */
    private val binding: LayoutHcLocationBinding =
        LayoutHcLocationBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        setupViews()
    }

    private fun setupViews() {
        with(binding) {
            iconContainer.setImageResource(R.drawable.ic_hc_place)
            container.setOnClickListener(::onLocationClick)
        }
    }

    private fun onLocationClick(view: View) {

    }

    private var author = false
    fun isAuthor() = author
    fun setAuthor(author: Boolean) {
        this.author = author
    }

    override fun onThemeChanged(themeController: MessageDrawables) {
        val textColor = themeController.getFileTextColor(isAuthor())
        with(binding) {
            iconContainer.setAuthor(isAuthor())
            iconContainer.onThemeChanged(themeController)
            locationTitle.setTextColor(textColor)
            // The stroked background is rebuilt on every theme change for the current author side.
            container.background = themeController.createStrokedDrawable(isAuthor())
        }
    }

    fun setLoading(isLoading: Boolean) {
        binding.iconContainer.setLoading(isLoading)
    }

    fun setLocation(location: Message.Location) {

    }
}
