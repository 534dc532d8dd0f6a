/*
 * Android helpers built on Context cover toasts, status bar and keyboard, locale, notification
 * channels, clipboard, permissions, dp conversion and outgoing intents. Toasts flow from
 * showThemedToast, which resolves theme color resources, into showToast, which configures and
 * shows a ThemedToast. Push handling wraps a RemoteMessage in HCPushDataModel and sends it as an
 * ordered broadcast whose final receiver is PushNotificationReceiver. cancelNotifications clears
 * system notifications and also the receiver's shared pending-message store, so both stay in step.
 * Storage permission request and check use the same per-SDK permission lists.
 */
package app.extensions

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.session.PushNotificationReceiver
import app.ui.toast.ThemedToast
import com.google.firebase.messaging.RemoteMessage
import com.synevik.library.core.SyneVik
import com.synevik.library.core.options.design.HCSystemAlertsTheme
import com.synevik.library.repository.models.push.HCPushDataModel
import kotlin.math.roundToInt

/**
 * This returns false when there is no active network or when the active one reports it is not
 * connected.
 */
internal fun Context.isNetworkConnected(): Boolean {
    val connectivityManager = getConnectivityManager()
    val activeNetworkInfo = connectivityManager.activeNetworkInfo
    return activeNetworkInfo != null && activeNetworkInfo.isConnected
}

internal fun Context.getConnectivityManager(): ConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

internal fun Context.showThemedToast(
    message: String? = null,
    @StringRes messageId: Int? = null,
    duration: Int = Toast.LENGTH_LONG,
    theme: HCSystemAlertsTheme?,
) {
    // The theme holds color resource ids, and each is resolved here to a ColorInt. A null theme or
    // null field passes null on, leaving that color to ThemedToast.
    val backgroundColor = theme?.toastsBackgroundColor?.let { colorId -> this.getColorCompat(colorId) }
    val foregroundColor = theme?.toastsTextColor?.let { colorId -> this.getColorCompat(colorId) }
    this.showToast(
        message = message,
        messageId = messageId,
        duration = duration,
        backgroundColorInt = backgroundColor,
        foregroundColorInt = foregroundColor
    )
}

internal fun Context.showToast(
    message: String? = null,
    @StringRes messageId: Int? = null,
    duration: Int = Toast.LENGTH_LONG,
    @ColorInt backgroundColorInt: Int? = null,
    @ColorInt foregroundColorInt: Int? = null,
) {
    // When both are given, messageId wins over message. If both are null, the toast text is null.
    val messageString = messageId?.run { this@showToast.getString(this) } ?: message
    val themedToast = ThemedToast(this).apply {
        applyTheme(ThemedToast.ToastTheme(backgroundColor = backgroundColorInt, textColor = foregroundColorInt))
        setText(messageString)
        setDuration(duration)
    }
    themedToast.show()
}

internal fun Context.setStatusBarColor(@ColorInt color: Int) {
    // The function returns quietly when the receiver is not an AppCompatActivity. The color is
    // applied only on Lollipop and later.
    val activity = this as? AppCompatActivity ?: (this as? Fragment)?.activity ?: return
    val view = activity.window?.decorView ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        activity.window?.statusBarColor = color
    }
}

internal fun Context.hideKeyboard() {
    val activity = this as? AppCompatActivity ?: (this as? Fragment)?.activity ?: return
    // The function does nothing when no view holds focus. The window token comes from the view
    // that had focus.
    val currentFocus = activity.currentFocus ?: return
    currentFocus.clearFocus()
    val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
}

internal fun Context.setLightStatusBarIcons() {
    val activity = this as? AppCompatActivity ?: (this as? Fragment)?.activity ?: return
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val window: View = activity.findViewById(android.R.id.content)
        // The flag is OR-ed into the existing visibility flags of the content view, so the flags
        // already set there are kept.
        @Suppress("DEPRECATION")
        val flags = window.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        @Suppress("DEPRECATION")
        window.systemUiVisibility = flags
    }
}

internal fun Context.getLocaleTag(): String {
    val activeConfiguration = resources.configuration
    // From Nougat on, the first locale in the configuration's list is used. String form is like
    // "en_US".
    return when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        true -> activeConfiguration.locales[0]
        else -> activeConfiguration.locale
    }.toString()
}

internal fun Context.getColorCompat(@ColorRes colorRes: Int) = ContextCompat.getColor(this, colorRes)

@TargetApi(Build.VERSION_CODES.O)
internal fun Context.createNotificationChannel(channelId: String, @StringRes channelNameId: Int) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel is created only if none has this id, so repeat calls do nothing and an
        // existing channel's settings are not changed.
        if (manager.notificationChannels.none { it.id == channelId }) {
            val notificationChannel = NotificationChannel(channelId, getString(channelNameId), NotificationManager.IMPORTANCE_HIGH).apply {
                enableLights(true)
                enableVibration(true)
                // The channel has high importance but no sound; lights, vibration and badges are
                // on.
                setSound(null, null)
                setShowBadge(true)
                lightColor = Color.GRAY
                lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            }
            manager.createNotificationChannel(notificationChannel)
        }
    }
}

/**
 * Null is dead, and an activity is alive until destroyed. The application and any other context
 * count as alive.
 */
internal val Context?.isContextAlive: Boolean
    get() = when {
        this == null -> false
        this is Application -> true
        this is FragmentActivity -> isDestroyed.not()
        this is Activity -> isDestroyed.not()
        else -> true
    }

@JvmOverloads
internal fun Context.copyToClipboard(text: String, finishCallback: (() -> Unit)? = null) {
    val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
    val clip = ClipData.newPlainText("HCMessageText", text)
    // If the clipboard service is missing, nothing is copied and the callback is not called.
    if (clipboard != null) {
        clipboard.setPrimaryClip(clip)
        finishCallback?.invoke()
    }
}

internal fun Context.getAppInfoMap(): Map<String, String> {
    val pInfo = packageManager.getPackageInfo(applicationContext.packageName, 0)
    val versionCode = when (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        true -> pInfo.longVersionCode.toString()
        else -> @Suppress("DEPRECATION") pInfo.versionCode.toString()
    }
    val versionName = pInfo.versionName
    val appPackage = applicationContext.packageName
    val androidVersion = Build.VERSION.SDK_INT.toString()
    // Keys are fixed strings. For example, version_android looks like "13 (SDK: 33)".
    return mapOf(
        "version_code" to versionCode,
        "version_name" to versionName,
        "package_name" to appPackage,
        "version_android" to "${Build.VERSION.RELEASE} (SDK: $androidVersion)",
        "phone" to "${Build.MANUFACTURER} ${Build.MODEL}"
    )
}

internal fun Fragment.requestStoragePermission(code: Int) {
    // Below Q both read and write storage are requested, and from Q on only read is.
    // hasStoragePermission checks the same lists, so the two must change together.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        requestPermissions(
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            ),
            code
        )
    } else {
        requestPermissions(
            arrayOf(
                android.Manifest.permission.READ_EXTERNAL_STORAGE //Q - read permission only
            ),
            code
        )
    }
}

internal fun Context.hasStoragePermission(): Boolean {
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        hasPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        )
    } else {
        hasPermissions(
            android.Manifest.permission.READ_EXTERNAL_STORAGE //Q - read permission only
        )
    }
}

internal fun Context.hasPermissions(vararg permission: String): Boolean {
    // Every permission must be granted. With no arguments, all returns true.
    return permission.all { permissionName ->
        ContextCompat.checkSelfPermission(this, permissionName) == PackageManager.PERMISSION_GRANTED
    }
}

internal fun Context.dpToPx(dp: Int) = dpToPx(dp.toFloat())

internal fun Context.dpToPxFromInt(dp: Int) = dpToPx(dp)

@JvmName("dpToPxFromIntOf")
internal fun dpToPxFromInt(context: Context, dp: Int) = context.dpToPx(dp)

@JvmName("dpToPxOf")
internal fun dpToPx(context: Context, dp: Float) = context.dpToPx(dp)

internal fun Context.dpToPx(dp: Float): Int {
    val displayMetrics = resources.displayMetrics
    val densityDpi = displayMetrics.densityDpi
    // Density is relative to the 160 dpi baseline. At 480 dpi, 10dp becomes 10 × 3.0 = 30 px,
    // rounded to the nearest int.
    val scaleX = densityDpi / 160.0f
    return (dp * scaleX).roundToInt()
}

internal fun Context.dialPhone(phoneNumber: String?) {
    val intent = Intent()
    intent.action = Intent.ACTION_DIAL
    // A null number gives "tel:", which opens the dialer with no number.
    intent.data = Uri.parse("tel:${phoneNumber.orEmpty()}")
    startActivity(intent)
}

internal fun Context.sendEmail(address: String?, subject: String? = null, body: String? = null) {
    var uri = "mailto:" + Uri.encode(address)
    // The first query parameter takes '?' and the next takes '&'. With subject "Hi" and body "Yo"
    // the result ends "?subject=Hi&body=Yo"; with only a body it ends "?body=Yo".
    var prefix = '?'
    if (subject != null) {
        uri += "${prefix}subject=" + Uri.encode(subject)
        prefix = '&'
    }
    if (body != null) {
        uri += "${prefix}body=" + Uri.encode(body)
    }
    startActivity(Intent(Intent.ACTION_SENDTO, Uri.parse(uri)))
}

internal fun Context.showPushNotification(message: RemoteMessage, predefinedIntents: List<Intent>?) {
    val pushDataModel = HCPushDataModel(message)
    Log.d("showNotification", pushDataModel.toString())
    broadcastPushData(pushDataModel, predefinedIntents)
}

internal fun Context.broadcastPushData(message: HCPushDataModel, predefinedIntents: List<Intent>? = null) {
    val customerIntent = Intent("com.synevik.sdk.ANDROID.customer").putExtra("data", message)
    // The ordered broadcast goes to receivers of this action. PushNotificationReceiver, given the
    // predefined intents, runs last as the result receiver, with initial code -1 and no extras.
    sendOrderedBroadcast(customerIntent, null, PushNotificationReceiver(predefinedIntents), null, -1, null, null)
}

fun Context.cancelNotifications(chatId: Int? = null, isShouldClearPendingMessages: Boolean = false) {
    val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // A null chatId cancels all of this app's notifications; otherwise only the one whose id
    // equals chatId is cancelled.
    when (chatId) {
        null -> notificationManager.cancelAll()
        else -> notificationManager.cancel(chatId)
    }
    // When the flag is true, all pending messages are cleared whatever the chatId. Otherwise only
    // the entry for chatId is removed, and nothing is removed when chatId is null.
    if (isShouldClearPendingMessages) {
        PushNotificationReceiver.getPendingMessages().clear()
    } else {
        chatId?.let { PushNotificationReceiver.getPendingMessages().delete(it) }
    }
}

/**
 * This cancels every notification and empties the pending-message store.
 */
fun Context.cancelAllNotifications(): Unit = cancelNotifications(null, true)

fun Context.openUrl(url: String) {
    // If no activity handles the intent, startActivity throws and the event below is not sent. The
    // event carries the url as passed in, not the prefixed form.
    startActivity(Intent(Intent.ACTION_VIEW).apply {
        data = Uri.parse(StringUtils.withHttpPrefix(url))
    })
    sendEvent(SyneVik.Event.ON_ANY_OTHER_URL, args = hashMapOf("HC_URL" to url))
}

internal fun Context.openPoweredByLink() {
    val url =
        "https://synevik.chttps://share.example/:x:/r/personal/user_example/_layouts/15/guestaccess.aspx?share=SHARE_TOKEN/?utm_chatState=synevik-state-chat&utm_source=HC_chat&utm_medium=HC_Android_SDK&utm_term=app_link&utm_campaign=powered_by_link_in_chat"
    // Because this goes through openUrl, it also fires the ON_ANY_OTHER_URL event.
    openUrl(url)
}
