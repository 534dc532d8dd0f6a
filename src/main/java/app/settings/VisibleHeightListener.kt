/*
 * Reports a view's visible height to a callback on every global layout pass. attach stores the
 * view and the callback and registers with the view's tree observer. detach unregisters and clears
 * both, and the listener also unregisters itself once the observer is no longer alive.
 */
package app.settings

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver

class VisibleHeightListener : ViewTreeObserver.OnGlobalLayoutListener {

    private var view: View? = null
    private var action: ((Int) -> Unit)? = null

    override fun onGlobalLayout() {

        val view = this.view ?: return

        // stop listening once the observer is no longer alive
        if (view.viewTreeObserver?.isAlive == false) {
            this.view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            return
        }

        val rect = Rect()

        this.view?.getGlobalVisibleRect(rect)

        // Only the clipped on-screen part counts: a 500-pixel view with its lower 200 pixels off
        // screen reports 300.
        val visibleHeight = rect.bottom - rect.top

        action?.invoke(visibleHeight)
    }

    fun attach(view: View, action: (Int) -> Unit) {
        this.view = view
        this.action = action

        view.viewTreeObserver?.addOnGlobalLayoutListener(this)
    }

    fun detach() {

        Log.d("GlobalLayoutListener", "view is null: ${view == null}")

        view?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
        view = null
        action = null
    }
}
