/*
 * Sets up the SDK at app start by running as a content provider that stores no data and only uses
 * its startup hook. attachInfo checks the provider's authority before handing off to the
 * framework, which then calls onCreate. onCreate calls initialize, which first resolves the server
 * host into ServerConfig and then starts the SyneVik service, so the host is set before
 * initService is called.
 */
package com.synevik.library.core

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.annotation.VisibleForTesting
import app.di.ServerConfig

@VisibleForTesting(otherwise = VisibleForTesting.PACKAGE_PRIVATE)
class SyneVikInitProvider : ContentProvider() {
    companion object {
        /**
         * The host comes from the manifest meta-data first, then shared preferences, then the
         * fallback "com". For example, a manifest value "eu" gives domain "eu", and no value
         * anywhere gives "com".
         */
        private fun resolveHost(context: Context) {
            val meta = context.packageManager.getApplicationInfo(
                context.packageName,
                PackageManager.GET_META_DATA,
            ).metaData

            val fromManifest = meta?.getString("com.synevik.sdk.HOST")

            // The saved host is only read when the manifest gives none
            val domain = when {
                !fromManifest.isNullOrBlank() -> fromManifest
                else -> context.getSharedPreferences("hc.sdk.sp", Context.MODE_PRIVATE)
                    .getString("com.synevik.sdk.HOST", "com") ?: "com"
            }

            ServerConfig.domain = domain
            // Only "com" is mapped to a different value ("help"); any other domain is used
            // unchanged for crunchDomain.
            ServerConfig.crunchDomain = when (domain) {
                "com" -> "help"
                else -> domain
            }
        }

        fun initialize(context: Context) {
            // resolveHost must run first so ServerConfig holds the host before the service is
            // started.
            resolveHost(context)
            SyneVik.initService(context.applicationContext)
            Log.i("SyneVikInitProvider", "SyneVik initialization successful")
        }
    }

    override fun onCreate(): Boolean {
        // Returns false, reporting a failed start, when the provider has no context yet.
        context?.let { initialize(it) } ?: return false
        return true
    }

    /**
     * All data operations are no-ops that return null or 0.
     */
    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        info ?: throw NullPointerException("SyneVikInitProvider ProviderInfo cannot be null.")

        // Refuses to attach when the authority equals the library's own fixed name. Because
        // super.attachInfo (which triggers onCreate) is skipped by the throw, initialization never
        // runs in that case.
        if ("com.synevik.library.synevikinitprovider" == info.authority) {
            throw IllegalStateException("Incorrect provider authority in manifest. Most likely due to a " +
                            "missing applicationId variable in application's build.gradle.")
        }

        super.attachInfo(context, info)
    }
}
