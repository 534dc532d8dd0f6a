/*
 * Reports the library's events and state changes to the host app as broadcast intents limited to
 * the app's own package. Both Context extensions and trackEvent lead into sendEvent, only
 * reordering its arguments; a null context turns every call into a no-op.
 */
package app.extensions

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.synevik.library.core.SyneVik

/**
 * Tells the host app what the library does: events go out as broadcasts with the action
 * [SyneVik.EVENTS], state changes with the action [SyneVik.STATE].
 */
internal object Analytics {
    fun sendEvent(context: Context?, event: SyneVik.Event, extras: Map<String, Any?>? = null, screen: SyneVik.Screen? = null) {
        context ?: return
        // setPackage keeps the broadcast inside the host app; the extras map becomes one Bundle
        // under EVENT_DATA, an empty Bundle when the map is null.
        val intent = Intent(SyneVik.EVENTS).setPackage(context.packageName)
            .putExtra(SyneVik.EVENT_TYPE, event)
            .putExtra(SyneVik.EVENT_DATA, bundleOf(*extras.orEmpty().toList().toTypedArray()))
        // The screen extra is added only when a screen is given, so receivers must allow for it
        // being absent.
        screen?.let { intent.putExtra(SyneVik.SCREEN_TYPE, it) }
        context.sendBroadcast(intent)
    }

    fun trackEvent(context: Context?, event: SyneVik.Event, screen: SyneVik.Screen? = null, data: Map<String, Any?>? = null) =
        sendEvent(context, event, data, screen)

    fun sendState(context: Context?, state: SyneVik.State) {
        context ?: return
        context.sendBroadcast(Intent(SyneVik.STATE).setPackage(context.packageName).putExtra(SyneVik.STATE_TYPE, state))
    }
}

internal fun Context?.sendEvent(event: SyneVik.Event, screen: SyneVik.Screen? = null, args: Map<String, Any?>? = null) =
    Analytics.sendEvent(this, event, args, screen)

internal fun Context?.trackEvent(event: SyneVik.Event, screen: SyneVik.Screen? = null, extras: Map<String, Any?>? = null) =
    Analytics.sendEvent(this, event, extras, screen)
