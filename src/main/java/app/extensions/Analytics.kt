package app.extensions

import android.content.Context
import android.content.Intent
import androidx.core.os.bundleOf
import com.synevik.library.core.SyneVik

/**
 * Broadcasts SDK events and state changes to the host app (and to the SDK's own screens). States go
 * out as SyneVik.STATE with the State under STATE_TYPE; events as SyneVik.EVENTS with the event
 * name under EVENT_TYPE, the screen name under SCREEN_TYPE and the extras as a Bundle under
 * EVENT_DATA. The broadcasts stay inside the host app's package.
 */
internal object Analytics {

    fun sendState(context: Context, state: SyneVik.State) =
        broadcast(context, Intent(SyneVik.STATE).putExtra(SyneVik.STATE_TYPE, state))

    fun sendEvent(
        context: Context,
        event: SyneVik.Event,
        extras: Map<String, Any?>? = null,
        screen: SyneVik.Screen? = null
    ) {
        val intent = Intent(SyneVik.EVENTS).putExtra(SyneVik.EVENT_TYPE, event.name)
        screen?.let { intent.putExtra(SyneVik.SCREEN_TYPE, it.name) }
        extras?.let { intent.putExtra(SyneVik.EVENT_DATA, bundleOf(*it.toList().toTypedArray())) }
        broadcast(context, intent)
    }

    fun trackEvent(
        context: Context,
        event: SyneVik.Event,
        screen: SyneVik.Screen? = null,
        data: Map<String, Any?>? = null
    ) = sendEvent(context, event, data, screen)

    private fun broadcast(context: Context, intent: Intent) =
        context.sendBroadcast(intent.setPackage(context.packageName))
}

internal fun Context.sendEvent(event: SyneVik.Event, screen: SyneVik.Screen? = null, args: Map<String, Any?>? = null) =
    Analytics.sendEvent(this, event, args, screen)

internal fun Context.trackEvent(event: SyneVik.Event, screen: SyneVik.Screen? = null, extras: Map<String, Any?>? = null) =
    Analytics.sendEvent(this, event, extras, screen)
