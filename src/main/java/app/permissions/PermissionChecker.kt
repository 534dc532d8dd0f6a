/*
 * Exposes the Context storage-permission extension as a plain object call.
 */
package app.permissions

import android.content.Context
import app.extensions.hasStoragePermission

internal object PermissionChecker {
    fun hasStoragePermission(context: Context): Boolean = context.hasStoragePermission()
}
