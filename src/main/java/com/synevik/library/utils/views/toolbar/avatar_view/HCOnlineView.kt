/*
 * Draws a filled disc in the ring color with a smaller status dot on top, in the online or offline
 * color. Visibility follows allOnline: setOnlineState stores both flags, redraws and resets
 * visibility. hideWithAnimation clears allOnline and fades out, so a later updateVisibility keeps
 * the badge gone until setOnlineState sets allOnline again.
 */
package com.synevik.library.utils.views.toolbar.avatar_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat

/**
 * Online badge: a dot in the online or offline color inside a ring. It is shown only while the
 * whole organisation is online (the second argument of setOnlineState).
 */
class HCOnlineView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var ringColor = 0
    private var offlineColor = 0
    private var onlineColor = 0
    private var isOnline = false
    private var allOnline = true

    fun setColors(@ColorInt ring: Int, @ColorInt offline: Int, @ColorInt online: Int) {
        ringColor = ring
        offlineColor = offline
        onlineColor = online
        invalidate()
    }

    fun setColorRes(@ColorRes ring: Int, @ColorRes offline: Int, @ColorRes online: Int) = setColors(
        ContextCompat.getColor(context, ring), ContextCompat.getColor(context, offline), ContextCompat.getColor(context, online)
    )

    fun setOnlineState(isOnline: Boolean, allOnline: Boolean) {
        this.isOnline = isOnline
        this.allOnline = allOnline
        invalidate()
        updateVisibility()
    }

    fun updateVisibility() {
        // Cancelling a running fade stops its end action from hiding the view after it has been
        // shown again. Alpha is reset because the fade may have left it partly transparent.
        animate().cancel()
        alpha = 1f
        visibility = if (allOnline) VISIBLE else GONE
    }

    fun hideWithAnimation() {
        allOnline = false
        animate().alpha(0f).setDuration(200L).withEndAction { visibility = GONE }.start()
    }

    override fun onDraw(canvas: Canvas) {
        // r is half the shorter side and the dot's radius is 70% of it; a 20x20 view gets r 10 and
        // a dot of 7, leaving a 3 px ring.
        val r = minOf(width, height) / 2f
        paint.color = ringColor
        canvas.drawCircle(width / 2f, height / 2f, r, paint)
        paint.color = if (isOnline) onlineColor else offlineColor
        canvas.drawCircle(width / 2f, height / 2f, r * 0.7f, paint)
    }
}
