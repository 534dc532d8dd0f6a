/*
 * Builds a rating block: a vertical layout holding a centred title and a horizontal row of three
 * icon containers, which the view reads its dp settings to construct once during initialisation. A
 * touch handler is attached to the row only while the view is attached to a window. Press and drag
 * enlarge the icon under the finger, and releasing on an icon commits it. A commit passes the
 * 1-based position to the action callback, enlarges that icon and dims the others. selectedIndex
 * is shared by the outer view and the handler: it is 1-based, with -1 meaning nothing chosen, so
 * the handler converts it to child indexes by subtracting one.
 */
package app.rating2

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.Dimension
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.children
import app.extensions.dpToPxFromInt
import app.extensions.getChildAtOrNull
import app.extensions.getColorCompat
import app.extensions.getContrastingTextColor
import com.synevik.library.R
import com.synevik.library.core.options.design.HCChatAreaTheme
import com.synevik.library.core.options.design.HCTheme

class RatingView(
    context: Context,
    theme: HCChatAreaTheme = HCTheme.Builder(HCTheme.Type.DEFAULT)
        .build()
        .chatArea,
    private val action: (Int) -> Unit
) : LinearLayout(context) {

    /**
     * The theme colour is not used as a background (the view stays transparent); it only feeds
     * getContrastingTextColor to give the title colour.
     */
    private val backgroundColor = context.getColorCompat(theme.additionalMessagesBackgroundColor)
    private val textColor = backgroundColor.getContrastingTextColor()

    /**
     * Holds the 1-based rating (1 to 3 for the three icons), or -1 while nothing is chosen;
     * setCheckedId and the touch handler's release step both write it.
     */
    var selectedIndex = -1
        private set

    /**
     * Kept as a field so the touch listener can be attached and detached with the window and
     * setCheckedId can reach the icon containers.
     */
    private var buttonsLayout: View? = null

    private var touchHandler: TouchHandler? = null

    /**
     * These dp settings are read only while the constructor builds the views, so assigning them
     * after construction does not change the existing layout.
     */
    @Dimension(unit = Dimension.DP)
    var iconSize = 48

    @Dimension(unit = Dimension.DP)
    var iconContainerSize = 90

    @Dimension(unit = Dimension.DP)
    var titleMarginHorizontal = 8

    @Dimension(unit = Dimension.DP)
    var titleContainerMarginVertical = 10

    @Dimension(unit = Dimension.DP)
    var buttonsContainerPaddingHorizontal = 0

    @Dimension(unit = Dimension.DP)
    var buttonsContainerPaddingVertical = 10

    @Dimension(unit = Dimension.DP)
    var mainContainerPaddingVertical = 10

    @Dimension(unit = Dimension.DP)
    var marginHorizontal = 18

    @Dimension(unit = Dimension.DP)
    var marginVertical = 0

    @Dimension(unit = Dimension.DP)
    var cardRadius = 4

    private var interacting = false

    init {
        setBackgroundColor(Color.TRANSPARENT)

        layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Converts 56 dp to pixels, so the block keeps at least that height even if its content is
        // shorter.
        minimumHeight = context.dpToPxFromInt(56)

        initialize()
    }

    private fun initialize() {
        buildViews()
    }

    private fun buildViews() {
        // The row is created before the title is added, but the title is added first, so the title
        // sits above the icons.
        buttonsLayout = createButtonsLayout()
        addView(
            createTitleView()
        )
        addView(buttonsLayout)
    }

    private fun createButtonsLayout(): View {
        val buttonsLayout = LinearLayout(context).apply {
            // The row's top and bottom margins come from marginVertical, not from
            // buttonsContainerPaddingVertical.
            val vPadding = context.dpToPxFromInt(marginVertical)
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                setMargins(
                    0,
                    vPadding,
                    0,
                    vPadding
                )
            }
            gravity = Gravity.CENTER
            orientation = HORIZONTAL

            val hPadding = context.dpToPxFromInt(buttonsContainerPaddingHorizontal)

            setPadding(
                hPadding,
                0,
                hPadding,
                0
            )
        }
        // Child order fixes the rating value: sad is position 0 (rating 1), indifferent 1 (rating
        // 2), happiness 2 (rating 3).
        buttonsLayout.addView(
            createIconView(
                R.drawable.ic_hc_rating_sad
            )
        )
        buttonsLayout.addView(
            createIconView(
                R.drawable.ic_hc_rating_indifferent
            )
        )
        buttonsLayout.addView(
            createIconView(
                R.drawable.ic_hc_rating_happiness
            )
        )

        return buttonsLayout
    }

    private fun createIconView(
        @DrawableRes iconRes: Int
    ): View {
        val iconWidth = context.dpToPxFromInt(iconSize)
        val containerSize = context.dpToPxFromInt(iconContainerSize)
        // The container's horizontal margin is taken from titleMarginHorizontal.
        val hMargin = context.dpToPxFromInt(titleMarginHorizontal)

        val iconView = AppCompatImageView(context).apply {
            // The icon is centred inside a larger square container, e.g. 48 dp inside 90 dp, which
            // leaves room for the scale-up to 1.15 without clipping.
            layoutParams = FrameLayout.LayoutParams(iconWidth, iconWidth, Gravity.CENTER)
            setImageResource(iconRes)
        }
        return FrameLayout(context).apply {
            layoutParams = LayoutParams(containerSize, containerSize).apply {
                setMargins(hMargin, 0, hMargin, 0)
            }
            addView(iconView)
            // The touch hit test only accepts a child as the current icon when it carries this
            // tag.
            tag = "child_tag"
        }
    }

    private fun createTitleView(): TextView {
        val vMargin = context.dpToPxFromInt(titleContainerMarginVertical)
        return AppCompatTextView(context).apply {
            layoutParams = LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                weight = 1f
                setMargins(
                    0,
                    vMargin,
                    0,
                    vMargin
                )
            }
            textSize = 16f
            gravity = Gravity.CENTER
            typeface = ResourcesCompat.getFont(context, R.font.open_sans_semi_bold)
            isAllCaps = true
            setText(R.string.hc_rating_title_block)
            setTextColor(textColor)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // A fresh handler is created on each attach, so it starts with no current icon; icon scale
        // and alpha values set earlier remain on the views.
        val touchHandler = TouchHandler()
        this.touchHandler = touchHandler
        buttonsLayout?.setOnTouchListener(touchHandler)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        buttonsLayout?.setOnTouchListener(null)
        touchHandler?.reset()
        touchHandler = null
    }

    /**
     * Selects a rating from code using the same 1-based value as selectedIndex: id 1 maps to child
     * 0. A null id or a missing child leaves selectedIndex unchanged. While detached the handler
     * is null, so the value is stored but no icon is scaled or dimmed.
     */
    fun setCheckedId(id: Int?) {
        id ?: return
        val layout = buttonsLayout as? ViewGroup ?: return
        val child = layout.getChildAtOrNull(id - 1) ?: return
        selectedIndex = id
        touchHandler?.highlight(layout, child)
    }

    // Tracks the icon under the finger, scaling it up and committing the rating on release.
    private inner class TouchHandler : OnTouchListener {

        private var currentChild: View? = null

        private fun currentIndex() = selectedIndex - 1

        private fun selectChild(index: Int) {
            selectedIndex = index + 1
        }

        /**
         * Enlarges the given container's icon and fades every other child of the parent to half
         * alpha.
         */
        fun highlight(parent: ViewGroup, child: View?) {
            scaleIcons(child, true)
            dimOthers(parent, child)
        }

        /**
         * Coordinates are in the parent's space, because the listener sits on the row and child
         * bounds are relative to it. The first child whose inclusive bounds contain the point
         * wins. The previous current icon is shrunk unless it is the committed one: with
         * selectedIndex 2 and the finger leaving child 0, indexOfChild gives 0, which differs from
         * 1, so child 0 shrinks.
         */
        private fun highlightChildAt(parent: ViewGroup, x: Float, y: Float) {
            val children = parent.children
            var indexAt = -1
            for ((idx, child) in children.withIndex()) {
                val il = child.left.toFloat()
                val it = child.top.toFloat()
                if (x in il..child.right.toFloat() && y in it..child.bottom.toFloat()) {
                    indexAt = idx
                    break
                }
            }

            if (parent.indexOfChild(currentChild) != currentIndex()) {
                scaleIcons(currentChild, false)
            }

            val nextCurrent = parent.getChildAt(indexAt)

            // Only icon containers carry this tag. When no child was hit, indexAt stays -1,
            // getChildAt returns null and no icon stays current.
            if (nextCurrent?.tag == "child_tag") {
                currentChild = nextCurrent
                scaleIcons(currentChild, true)
            } else {
                currentChild = null
            }
        }

        private fun dimOthers(parent: ViewGroup, selected: View?) {
            // The chosen container's alpha is set at once, while the others fade over 220 ms.
            // Nothing here raises the others' alpha back to 1.
            selected?.alpha = 1f
            val childCount = parent.childCount
            if (childCount > 0) {
                for (i in 0 until childCount) {
                    val currentView = parent.getChildAt(i)
                    if (currentView != selected) {
                        dimIcon(currentView)
                    }
                }
            }
        }

        /**
         * Only ImageView children are scaled, so the container itself keeps its size and its
         * bounds stay valid for hit testing.
         */
        private fun scaleIcons(view: View?, shouldScale: Boolean) {
            val vGroup = view as? ViewGroup ?: return

            if (shouldScale) {
                for (child in vGroup.children) {
                    if (child is ImageView)
                        scaleUp(child)
                }
            } else {
                for (child in vGroup.children) {
                    if (child is ImageView)
                        scaleDown(child)
                }
            }
        }

        private fun scaleUp(view: View) {
            view.animate()
                .setDuration(220)
                .scaleX(1.15f)
                .scaleY(1.15f)
                .start()
        }

        private fun scaleDown(view: View) {
            // Stops any running animation on this icon before shrinking it, so a scale-up still in
            // flight does not finish after the shrink starts.
            view.animate().cancel()
            view.animate()
                .setDuration(220)
                .scaleX(1f)
                .scaleY(1f)
                .start()
        }

        private fun dimIcon(view: View) {
            view.animate()
                .setDuration(220)
                .alpha(0.5f)
                .start()
        }

        /**
         * Uses the same inclusive parent-space bounds test as highlightChildAt, and returns false
         * when there is no current icon.
         */
        private fun isInside(view: View?, x: Float, y: Float): Boolean {
            return view?.let {
                x in it.left.toFloat()..it.right.toFloat() && y in it.top.toFloat()..it.bottom.toFloat()
            } ?: false
        }

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            val parent = (v as? ViewGroup) ?: return false

            val touchX = event.x
            val touchY = event.y

            when (event.action) {
                // Returning true on press is what makes the row receive the following move and
                // release events.
                MotionEvent.ACTION_DOWN -> {
                    currentChild = null
                    highlightChildAt(parent, touchX, touchY)
                    return true
                }
                // A release commits only when the finger is over a tagged icon. For example,
                // releasing on the third icon gives index 2, which stores selectedIndex 3 and
                // calls action(3). The previously committed icon is shrunk only when it is a
                // different one.
                MotionEvent.ACTION_UP -> {
                    val selectedChildIndex = parent.indexOfChild(currentChild)
                    if (selectedChildIndex >= 0) {
                        val previousIndex = currentIndex()
                        selectChild(selectedChildIndex)
                        action(selectedIndex)
                        scaleIcons(currentChild, true)
                        if (previousIndex != selectedChildIndex) {
                            scaleIcons(parent.getChildAtOrNull(previousIndex), false)
                        }
                        interacting = true
                        dimOthers(parent, currentChild)
                        currentChild?.performClick()
                    }
                    return false
                }
                // While the finger stays inside the current icon nothing changes; otherwise the
                // hit test runs again so the enlarged icon follows the finger.
                MotionEvent.ACTION_MOVE -> {
                    val insideChild = isInside(currentChild, touchX, touchY)
                    return if (currentChild == null || !insideChild) {
                        highlightChildAt(parent, touchX, touchY)
                        true
                    } else {
                        false
                    }
                }
                // On cancel, an enlarged icon that is not the committed one is shrunk. The current
                // icon is cleared only when no rating has been committed yet.
                MotionEvent.ACTION_CANCEL -> {
                    val selectedChildIndex = parent.indexOfChild(currentChild)
                    if (selectedChildIndex >= 0 && currentIndex() != selectedChildIndex) {
                        scaleIcons(parent.getChildAtOrNull(selectedChildIndex), false)
                    }

                    if (currentIndex() < 0) {
                        currentChild = null
                    }
                }
            }
            return false
        }

        /**
         * Called on detach, so a later gesture cannot start from a stale current icon.
         */
        fun reset() {
            currentChild = null
        }
    }
}
