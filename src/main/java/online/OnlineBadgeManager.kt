/*
 * Creates online-status badges over anchor views inside a FrameLayout and tracks them by object id
 * in a SparseArray. addOnlineView defers creation to the parent's message queue, so setStatus for
 * that id does nothing until the posted block has run. setColors only affects badges created
 * afterwards, and the flag from setAllOnline is passed into every later setStatus call.
 */
package online

import android.content.Context
import android.util.Log
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorRes
import app.extensions.DimenUtils
import app.extensions.dpToPxFromInt
import com.synevik.library.R
import com.synevik.library.utils.views.toolbar.avatar_view.HCOnlineView

class OnlineBadgeManager(private val parentView: FrameLayout) {

    private val context: Context = parentView.context

    @ColorRes
    private var ringColor: Int = R.color.hc_color_white
    @ColorRes
    private var onlineColor: Int = R.color.hc_color_online_bg
    @ColorRes
    private var offlineColor: Int = R.color.hc_color_white

    private val views = SparseArray<HCOnlineView>()
    private var online = true

    fun setColors(@ColorRes updOfflineColor: Int, @ColorRes updOnlineColor: Int) {
        this.offlineColor = updOfflineColor
        this.onlineColor = updOnlineColor
    }

    fun setStatus(isOnline: Boolean, objectId: Int) {
        views[objectId]?.setOnlineState(isOnline, online)
    }

    fun setAllOnline(updOnline: Boolean) {
        this.online = updOnline
        // True lets each badge apply its own visibility logic; false hides every tracked badge
        // with an animation.
        for (i in 0 until views.size()) {
            val view = views.valueAt(i)
            if (updOnline) {
                view.updateVisibility()
            } else {
                view.hideWithAnimation()
            }
        }
    }

    //expected valid params
    private fun createOnlineView(view: View?): HCOnlineView {
        return HCOnlineView(this.context).apply {
            id = View.generateViewId()
            tag = "HCOnliner"
            setColorRes(ringColor, offlineColor, onlineColor)

            if (view != null) {
                // This cast throws if the anchor's layout params are null or are not
                // MarginLayoutParams.
                val layoutParams = view.layoutParams as ViewGroup.MarginLayoutParams

                val onlinerSizePx = DimenUtils.getDimenPx(
                        context = context,
                        dimenId = R.dimen.hc_onliner_size
                )

                this.layoutParams = FrameLayout.LayoutParams(
                        onlinerSizePx,
                        onlinerSizePx,
                        Gravity.TOP).also {
                    // The left offset is the anchor's left margin plus 64% of its measured width,
                    // truncated; a 10px margin and a 100px width give 10 + 64 = 74px.
                    val calcOffsetLeft = layoutParams.leftMargin + (view.measuredWidth * 3.2 / 5.0).toInt()

                    it.setMargins(calcOffsetLeft, context.dpToPxFromInt(0), 0, 0)
                }
            } else {
                // With a null anchor the badge is still created and added, but it gets no size or
                // position of its own.
                Log.w(OnlineBadgeManager::class.java.simpleName, "parentView is null")
            }
        }
    }

    fun addOnlineView(view: View?, redrawAwaitingObjectId: Int) {
        parentView.post {
            val onlineView = createOnlineView(view)
            // put replaces any earlier badge under the same id, but the replaced view stays
            // attached to parentView.
            views.put(redrawAwaitingObjectId, onlineView)
            parentView.addView(onlineView)
        }
    }

    fun clearViews() {
        // This only forgets the badges; they stay in parentView, and later setStatus and
        // setAllOnline calls no longer reach them.
        views.clear()
    }
}
