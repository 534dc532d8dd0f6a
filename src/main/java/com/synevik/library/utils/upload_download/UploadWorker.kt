/*
 * Uploads one attachment as a multipart file in the background through WorkManager, reporting
 * progress and the server's result as work data. enqueue packs the attachment, cid and chatId into
 * input data and returns the request id. doWork unpacks them and calls upload, which reads the
 * file, wraps it in a progress-reporting body and sends it through the injected api service.
 * Progress updates carry the fraction, file name and chat id. The output carries the uploaded
 * file's url, format, size and decoded name, or an error message on failure.
 */
package com.synevik.library.utils.upload_download

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import support.api.SupportApiService
import app.attachment.Attachment
import app.attachment.fromData
import app.attachment.toData
import app.settings.ConfigLoader
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.log.Logger
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.koin.core.Koin
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UploadWorker(appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams), KoinComponent {

    companion object {
        fun enqueue(
            context: Context,
            uri: Attachment,
            cid: String,
            chatId: Int?,
        ): UUID {
            // The attachment, cid and chatId reach doWork only through this Data; doWork reads
            // chatId back with -1 as its default.
            val data = uri.toData(cid, chatId)
            val request =
                OneTimeWorkRequestBuilder<UploadWorker>().setInputData(data).build()
            WorkManager.getInstance(context).beginWith(request).enqueue()
            // Callers can observe the progress updates and the output Data by this id.
            return request.id
        }
    }

    private val context = appContext

    /**
     * Resolved lazily from the Koin container returned by getKoin, on the first upload call.
     */
    private val uploadApi by inject<SupportApiService>()

    private fun createRequestBody(mimeType: String?, bytes: ByteArray): RequestBody {
        return RequestBody.create(MediaType.parse(mimeType), bytes)
    }

    private fun createProgressBody(
        mimeType: String?,
        bytes: ByteArray,
        emitter: (Float) -> Unit
    ): RequestBody {
        val body = createRequestBody(mimeType, bytes)
        return ProgressRequestBody(body) { written, length ->
            Logger.debug(
                "WRITE_PROGRESS",
                "written: $written length: $length"
            )
            // Fraction of the body sent so far: for example, 512 of 2048 bytes gives 0.25.
            val progress = written.toFloat() / length
            Logger.debug("WRITE_PROGRESS", "progress: $progress")
            emitter(progress)
        }
    }

    private fun createPart(
        fileName: String,
        mimeType: String?,
        bytes: ByteArray,
        emitter: (Float) -> Unit
    ): MultipartBody.Part {
        return MultipartBody.Part.createFormData(
            "file",
            URLEncoder.encode(fileName, "utf-8"),
            createProgressBody(
                mimeType, bytes, emitter
            )
        )
    }

    private suspend fun upload(attachment: Attachment, cid: String?, chatId: Int?): Result {
        return coroutineScope {
            try {
                val uri = attachment.uri
                val inputStream = context.contentResolver.openInputStream(uri)
                // The whole file is read into memory; a null stream from the content resolver
                // throws into the failure branch.
                val bytes = inputStream?.use { it.readBytes() } ?: throw IllegalStateException("Can't read file")
                val name = attachment.name ?: ""
                val part =
                    createPart(name, attachment.mimeType, bytes) {
                        // Publish upload progress to WorkManager observers
                        launch {
                            val data = Data.Builder()
                                .put("progress", it)
                                .put("fileName", attachment.name)
                                .put("chatId", chatId)
                                .build()
                            setProgress(data)
                        }
                    }
                val uploadResult = uploadApi.uploadFile(part)
                val filename = withContext(Dispatchers.IO) {
                    try {
                        // If decoding throws, the raw name from the server is kept.
                        URLDecoder.decode(uploadResult.originalFilename, "UTF-8")
                    } catch (e: Exception) {
                        uploadResult.originalFilename
                    }
                }
                val resultData = Data.Builder()
                    .putInt("chatId", chatId ?: -1)
                    .putString("cid", cid)
                    .putString("originalFilename", filename)
                    .putString("url", uploadResult.url)
                    .putString("format", uploadResult.format)
                    .putString("cdnName", uploadResult.publicId)
                    .putLong("bytes", uploadResult.bytes ?: 0L)
                    .putString("mimeType", attachment.mimeType)
                    .build()
                Result.success(resultData)
            } catch (e: Exception) {
                Log.e("HCLog", "Upload error: ${e.localizedMessage}")
                e.printStackTrace()
                val errorData = Data.Builder()
                    .put("fileName", attachment.name)
                    .put("chatId", chatId)
                    .put("message", e.localizedMessage)
                    .build()
                Result.failure(errorData)
            }
        }
    }

    override fun getKoin(): Koin = ConfigLoader.getKoin()

    override suspend fun doWork(): Result {
        val data = inputData
        val attachment = data.fromData(context)
        // An absent chatId reads as -1, so upload receives a non-null value from this path.
        val chatId = data.getInt("chatId", -1)
        val result = upload(attachment, data.getString("cid"), chatId)
        return result
    }
}
