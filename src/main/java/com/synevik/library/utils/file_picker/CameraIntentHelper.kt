/*
 * Builds a camera capture intent that saves the photo to a new file in the shared Pictures
 * directory, then lets the caller announce that file to the media scanner. createCaptureIntent
 * calls createImageFile, which stores the file's absolute path in photoPath. notifyMediaScanner
 * reads that path later, so it must run after createCaptureIntent on the same instance, or it
 * returns null. From API 24 the file is passed as a FileProvider content URI with read and write
 * grants; below that a plain file URI is used.
 */
package com.synevik.library.utils.file_picker

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import androidx.core.content.FileProvider

import java.io.File
import java.io.IOException

import app.config.AppConfig

internal class CameraIntentHelper(
    private val context: Context
) {

    /**
     * Set only by createImageFile, and overwritten by each new capture intent, so the scanner
     * always gets the latest file.
     */
    private var photoPath: String? = null

    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = System.currentTimeMillis().toString()
        // The name comes from the millisecond clock; for example, a clock value of 1234 gives
        // JPEG_1234.jpg.
        val imageFileName = "JPEG_$timeStamp.jpg"
        val storageDir =  Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES
        )
        if (!storageDir.exists()) {
            // mkdir creates only the last directory level. A failure throws an IOException with no
            // message, and it propagates out of createCaptureIntent.
            val success = storageDir.mkdir()
            if(!success) {
                throw IOException()
            }
        }
        val image = File(storageDir, imageFileName)

        photoPath = image.absolutePath
        return image
    }

    @Throws(IOException::class)
    fun createCaptureIntent(): Intent? {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // When no activity handles image capture, null is returned before any file is created.
        if (takePictureIntent.resolveActivity(context.packageManager) != null) {
            // Create the File where the photo should go
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val fileCreated = createImageFile()
                takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                val authority = AppConfig.requiredConfig.getFileProviderAuthority()
                // With a null authority the intent carries no EXTRA_OUTPUT, yet photoPath has
                // already been recorded.
                if (authority != null) {
                    takePictureIntent.putExtra(
                        MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(context, authority, fileCreated)
                    )
                }
            } else {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(createImageFile()))
            }
            return takePictureIntent
        } else {
            return null
        }
    }

    fun notifyMediaScanner(): String? {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        photoPath?.let {
            // A blank path sends no broadcast and returns null.
            if (it.isNotBlank()) {
                val contentUri = Uri.fromFile(File(it))
                mediaScanIntent.data = contentUri
                context.sendBroadcast(mediaScanIntent)
                return photoPath
            } else {
                return null
            }
        }?: return null
    }

    companion object

}
