/*
 * Shows a rounded card asking the user to rate with three icon-and-label options, builds its whole
 * view tree in the constructor, and recolors it when a theme controller reports a change. The
 * nesting is card, then a vertical container holding the title and a row of three equally weighted
 * buttons. onThemeChanged finds views by these child indices, so any change to the nesting must be
 * mirrored there. A touch listener on the row highlights the button under the finger and, on
 * ACTION_UP, passes 1, 2 or 3 to action; the shared submitted flag limits that call to once per
 * view.
 */
package app.rating2

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import app.chatstyle.MessageDrawables
import app.extensions.dpToPxFromInt
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import com.synevik.library.R
import com.synevik.library.utils.views.optroundcardview.HcOptRoundCardView

/**
 * The dp properties below are declared before init and read only while buildCard runs, so changing
 * them after construction does not resize existing views.
 */
internal class RatingView2(context: Context) : FrameLayout(context), MessageDrawables.ThemeListener {

    /**
     * Computed while the view is being constructed; at that point no theme controller has been
     * set, so this reads the white fallback until onThemeChanged recomputes it.
     */
    private var titleColor = getBackgroundColorCard().getContrastingTextColor()
    /**
     * Same white fallback as titleColor; labels are reset to this color whenever a button loses
     * its highlight.
     */
    private var ratingTextColor = getBackgroundColorCard().getContrastingTextColor()
    /**
     * Indexed by button position (0 poor, 1 average, 2 great); setChildrenHighlighted looks colors
     * up by the row index of the touched child, so this order must match the order buttons are
     * added in buildButtonsContainer.
     */
    private val ratingColors = arrayOf(
        context.getColorCompat(R.color.hc_color_rate_poor),
        context.getColorCompat(R.color.hc_color_rate_average),
        context.getColorCompat(R.color.hc_color_rate_grate)
    )

    /**
     * Set after the first submitted rate and never cleared here, so later releases only remove the
     * highlight.
     */
    private var submitted = false

    /**
     * When true, the highlighted button gets a solid background that is reset to transparent when
     * the highlight is removed.
     */
    var debug = false

    @Dimension(unit = Dimension.DP)
    var iconSize = 70

    @Dimension(unit = Dimension.DP)
    var iconContainerSize = 80

    @Dimension(unit = Dimension.DP)
    var titleMarginHorizontal = 30

    @Dimension(unit = Dimension.DP)
    var titleContainerMarginVertical = 10

    @Dimension(unit = Dimension.DP)
    var buttonsContainerPaddingHorizontal = 10

    @Dimension(unit = Dimension.DP)
    var buttonsContainerPaddingVertical = 10

    @Dimension(unit = Dimension.DP)
    var mainContainerPaddingHorizontal = 10

    @Dimension(unit = Dimension.DP)
    var mainContainerPaddingVertical = 10

    @Dimension(unit = Dimension.DP)
    var marginHorizontal = 10

    @Dimension(unit = Dimension.DP)
    var marginVertical = 10

    @Dimension(unit = Dimension.DP)
    var cardRadius = 7

    /**
     * Receives the 1-based position of the released button: 1 poor, 2 average, 3 great.
     */
    var action: ((rate: Int) -> Unit)? = null

    /**
     * Null until onThemeChanged runs; while null, getBackgroundColorCard returns white.
     */
    private var themeController: MessageDrawables? = null

    init {
        setBackgroundColor(Color.TRANSPARENT)
        buildCard()
    }

    private fun getBackgroundColorCard(): Int {
        return themeController?.getColor("chatArea.additionalMessagesBackgroundColor") ?: Color.WHITE
    }

    /**
     * The card is this view's only child, at index 0, which onThemeChanged relies on; its margins
     * are converted from dp once here.
     */
    private fun buildCard() {
        val card = HcOptRoundCardView(context)
        card.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).also {
            val marginH = card.context.dpToPxFromInt(marginHorizontal)
            val marginV = card.context.dpToPxFromInt(marginVertical)
            it.setMargins(marginH, marginV, marginH, marginV)
        }

        val radius = card.context.dpToPxFromInt(cardRadius)
        card.radius = radius.toFloat()
        card.applyCorners()
        card.setCardBackgroundColor(getBackgroundColorCard())
        card.addView(buildMainContainer())
        addView(card)
    }

    /**
     * Title goes in at index 0 and the button row at index 1; onThemeChanged reads them back by
     * these indices.
     */
    private fun buildMainContainer(): View {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)

        val paddingH = container.context.dpToPxFromInt(mainContainerPaddingHorizontal)
        val paddingV = container.context.dpToPxFromInt(mainContainerPaddingVertical)
        container.setPadding(paddingH, paddingV, paddingH, paddingV)

        container.addView(buildTitle())
        container.addView(buildButtonsContainer())
        return container
    }

    private fun buildButtonsContainer(): View {
        val container = LinearLayout(context)
        container.layoutParams = LayoutParams(MATCH_PARENT, MATCH_PARENT)
        container.orientation = LinearLayout.HORIZONTAL
        container.gravity = Gravity.CENTER
        // One params object is shared by all three buttons; width 0 with weight 1 splits the row
        // equally, e.g. 300px of inner width gives each button 100px, and mutating it would change
        // all three.
        val params = LinearLayout.LayoutParams(0, MATCH_PARENT)
        params.weight = 1f

        val paddingH = container.context.dpToPxFromInt(buttonsContainerPaddingHorizontal)
        val paddingV = container.context.dpToPxFromInt(buttonsContainerPaddingVertical)
        // No top padding, so the gap above the buttons comes only from the title's bottom margin.
        container.setPadding(paddingH, 0, paddingH, paddingV)

        container.addView(buildRatingButton(params, R.drawable.ic_hc_rating_sad, R.string.hc_chat_rating_values_poor))
        container.addView(buildRatingButton(params, R.drawable.ic_hc_rating_indifferent, R.string.hc_chat_rating_values_average))
        container.addView(buildRatingButton(params, R.drawable.ic_hc_rating_happiness, R.string.hc_chat_rating_values_great))

        // One listener on the row, not one per button, lets a single drag move between buttons;
        // event coordinates are relative to the row, matching each child's left/right/top/bottom.
        container.setOnTouchListener(RatingTouchListener())

        return container
    }

    /**
     * Each button is a vertical column of a fixed-size frame holding the icon, then a label;
     * setChildrenHighlighted depends on this shape (a TextView label and a ViewGroup whose first
     * child is the icon).
     */
    private fun buildRatingButton(
        params: LinearLayout.LayoutParams,
        @DrawableRes iconRes: Int,
        @StringRes textRes: Int
    ): View {
        val container = LinearLayout(context)
        container.orientation = LinearLayout.VERTICAL
        container.layoutParams = params
        container.gravity = Gravity.CENTER_HORIZONTAL
        val imageSize = container.context.dpToPxFromInt(iconSize)
        val containerSize = container.context.dpToPxFromInt(iconContainerSize)
        val image = AppCompatImageView(container.context).apply {
            // The icon sits at the bottom of its frame, so with the defaults 10dp of the frame
            // lies above it.
            layoutParams = LayoutParams(imageSize, imageSize).also {
                it.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            }

            setImageResource(iconRes)
        }
        val imageContainer = FrameLayout(container.context).apply {
            layoutParams = LayoutParams(containerSize, containerSize)
            addView(image)
        }
        val text = AppCompatTextView(container.context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            typeface = ResourcesCompat.getFont(context, R.font.open_sans_regular)
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            setText(textRes)
            gravity = Gravity.CENTER
            setTextColor(ratingTextColor)
        }

        container.addView(imageContainer)
        container.addView(text)
        // Read after addView so the margins go on the params the parent actually holds; the cast
        // holds because both FrameLayout and LinearLayout params extend MarginLayoutParams.
        val textMarginParams = (text.layoutParams as ViewGroup.MarginLayoutParams)
        textMarginParams.setMargins(0, container.context.dpToPxFromInt(6), 0, 0)

        return container
    }

    private fun buildTitle(): TextView {
        return AppCompatTextView(context).apply {
            layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).also {
                val paddingH = context.dpToPxFromInt(titleMarginHorizontal)
                val paddingV = context.dpToPxFromInt(titleContainerMarginVertical)
                it.setMargins(paddingH, paddingV, paddingH, paddingV)
            }

            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            typeface = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold)
            setText(R.string.hc_rating_title)
            setTextColor(titleColor)
        }
    }

    /**
     * Stores the controller, recomputes both colors from the new background, then walks the tree
     * by fixed indices; each safe cast returns early without error if the structure differs. Every
     * label, including a highlighted one, is reset to ratingTextColor.
     */
    override fun onThemeChanged(themeController: MessageDrawables) {
        this.themeController = themeController
        val background = getBackgroundColorCard()
        titleColor = background.getContrastingTextColor()
        ratingTextColor = background.getContrastingTextColor()
        val card = getChildAt(0) as? HcOptRoundCardView ?: return
        card.setCardBackgroundColor(background)
        val main = card.getChildAt(0) as? ViewGroup ?: return
        (main.getChildAt(0) as? TextView)?.setTextColor(titleColor)
        val buttons = main.getChildAt(1) as? ViewGroup ?: return
        buttons.children.forEach { button ->
            (button as? ViewGroup)?.children?.filterIsInstance<TextView>()?.forEach { it.setTextColor(ratingTextColor) }
        }
    }

    /**
     * The height given to super carries only the size bits, so FrameLayout reads it as an
     * UNSPECIFIED spec with that size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        measureChildren(widthMeasureSpec, heightMeasureSpec)
        super.onMeasure(widthMeasureSpec, MeasureSpec.getSize(heightMeasureSpec))
    }

    // Highlights the option under the finger and reports the chosen rate (1-based) once on release.
    private inner class RatingTouchListener : OnTouchListener {

        /**
         * The button currently under the finger, or null between gestures or when the finger is
         * outside all buttons.
         */
        private var selectedView: View? = null

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val container = v as? ViewGroup ?: return false
            val x = event.x
            val y = event.y
            when (event.action) {
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // indexOfChild(null) is -1, so releasing outside every button submits nothing;
                    // ACTION_CANCEL only clears the highlight.
                    val index = container.indexOfChild(selectedView)
                    if (index >= 0 && !submitted && event.action == MotionEvent.ACTION_UP) {
                        action?.invoke(index + 1)
                        submitted = true
                    }
                    setChildrenHighlighted(selectedView, false, -1)
                    selectedView = null
                    // Resolves to the outer view's performClick, since the listener class declares
                    // none.
                    performClick()
                    return false
                }
                MotionEvent.ACTION_DOWN,
                MotionEvent.ACTION_MOVE -> {
                    val isOverLastSelectedView = isPointInView(selectedView, x, y)
                    if (selectedView == null || !isOverLastSelectedView) {
                        // Index of the first button whose bounds contain the point, or -1;
                        // getChildAt(-1) returns null, so moving off all buttons leaves nothing
                        // selected. Example: a point inside the second button gives 1, which
                        // selects ratingColors[1].
                        val max = container.children.indexOfFirst { isPointInView(it, x, y) }
                        // Clears the previous button; the index is ignored when clearing.
                        setChildrenHighlighted(selectedView, false, max)
                        selectedView = container.getChildAt(max)
                        setChildrenHighlighted(selectedView, true, max)
                        // Returning true here, including on ACTION_DOWN, keeps the rest of the
                        // gesture coming to this listener.
                        return true
                    }
                }
                else -> return false
            }
            return false
        }

        /**
         * Bounds are inclusive and in row coordinates, so a point on the edge shared by two
         * buttons matches both, and indexOfFirst picks the left one.
         */
        private fun isPointInView(view: View?, x: Float, y: Float): Boolean {
            view ?: return false
            return x <= view.right && view.left <= x && y <= view.bottom && view.top <= y
        }

        private fun setChildrenHighlighted(view: View?, apply: Boolean, index: Int) {
            if (view !is ViewGroup) return
            if (apply) {
                if (debug) {
                    view.setBackgroundColor(Color.parseColor("#fffff000"))
                }
                view.children.forEach {
                    if (it is TextView) {
                        val typeface = ResourcesCompat.getFont(view.context, R.font.open_sans_semi_bold)
                        it.typeface = typeface
                        // Index -1 or past the array skips only the color; the semi-bold font is
                        // still applied to this label.
                        val color = ratingColors.getOrNull(index) ?: return@forEach
                        it.setTextColor(color)
                    }
                    // The frame's first child is the icon, lifted by 15 pixels over 300 ms.
                    if (it is ViewGroup && it.childCount > 0) {
                        val child = it.getChildAt(0)
                        child.animate().translationY(-15f).setDuration(300).start()
                    }
                }
            } else {
                if (debug) {
                    view.setBackgroundColor(Color.TRANSPARENT)
                }
                view.children.forEach {
                    if (it is TextView) {
                        val typeface = ResourcesCompat.getFont(view.context, R.font.open_sans_regular)
                        it.typeface = typeface
                        it.setTextColor(ratingTextColor)
                    }
                    if (it is ViewGroup && it.childCount > 0) {
                        val child = it.getChildAt(0)
                        // Cancels any running lift before animating back, so the two animations do
                        // not compete.
                        child.animate().cancel()
                        child.animate().translationY(0f).setDuration(300).start()
                    }
                }
            }
        }
    }
}
