/*
 * Turns dimension resources into whole pixel sizes; dimenToPx makes the same call as getDimenPx.
 */
package app.extensions

import android.content.Context
import androidx.annotation.DimenRes

object DimenUtils {
    fun getDimenPx(context: Context, @DimenRes dimenId: Int): Int = context.resources.getDimensionPixelSize(dimenId)

    fun dimenToPx(context: Context, @DimenRes dimenId: Int): Int = getDimenPx(context, dimenId)
}
