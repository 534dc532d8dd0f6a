/*
 * Turns facts about this device and the current user into the network model used to register the
 * device. toAttributes fills a local Attributes from secure settings, locale, time zone, package
 * info, Build fields and the SDK version. toDeviceOut wraps a Device, a customer id and an
 * application id into the nested data, attributes and relationships structure.
 */
package mapper

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.synevik.library.core.SyneVik
import com.synevik.library.core.models.user.HCUser
import com.synevik.library.repository.models.local.Attributes
import com.synevik.library.repository.models.local.Device
import com.synevik.library.repository.models.remote.customer.NDeviceApplication
import com.synevik.library.repository.models.remote.customer.NDeviceAttributes
import com.synevik.library.repository.models.remote.customer.NDeviceCustomer
import com.synevik.library.repository.models.remote.customer.NDeviceData
import com.synevik.library.repository.models.remote.customer.NDeviceOut
import com.synevik.library.repository.models.remote.customer.NDeviceRelationships
import java.util.Locale
import java.util.TimeZone

/**
 * Builds the device registration payload from this device and the current user.
 */
internal object DeviceMapper {

    /**
     * The push token is not part of the device attributes; callers only use it to warn when
     * it is blank.
     */
    @SuppressLint("HardwareIds")
    fun toAttributes(context: Context, pushToken: String): Attributes = Attributes().apply {
        // ANDROID_ID is a hardware identifier, which is what the HardwareIds lint suppression
        // above covers.
        id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // Only the language code is kept, not the country.
        locale = Locale.getDefault().language
        timezone = TimeZone.getDefault().id
        // Any failure to read the package info gives a null app version instead of failing the
        // whole mapping.
        appVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
        deviceManufacturer = Build.MANUFACTURER
        deviceModel = Build.MODEL
        osVersion = Build.VERSION.RELEASE
        sdkVersion = SyneVik.getVersion()
    }

    /**
     * A null customerId is sent as -1. The customer relationship is present only when a user is
     * given, while the application is always included.
     */
    fun toDeviceOut(device: Device, user: HCUser?, customerId: Int?, applicationId: Int): NDeviceOut =
        NDeviceOut(
            NDeviceData(
                attributes = NDeviceAttributes(device, customerId ?: -1),
                relationships = NDeviceRelationships(
                    customer = user?.let { NDeviceCustomer(it) },
                    application = NDeviceApplication(applicationId)
                )
            )
        )
}
