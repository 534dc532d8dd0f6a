/*
 * Type and length come from the wrapped body. writeTo sends its bytes through a counting sink, so
 * onProgress runs after each chunk reaches the real sink.
 */
package com.synevik.library.utils.upload_download

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Wraps a request body and reports (bytes written so far, total length) while it is sent.
 */
class ProgressRequestBody(
    private val body: RequestBody,
    private val onProgress: (Long, Long) -> Unit
) : RequestBody() {

    override fun contentType(): MediaType? = body.contentType()

    override fun contentLength(): Long = body.contentLength()

    override fun writeTo(sink: BufferedSink) {
        // OkHttp reports -1 for an unknown length, and onProgress then gets -1 as the total.
        val length = contentLength()
        var written = 0L
        val counting = object : ForwardingSink(sink) {
            override fun write(source: Buffer, byteCount: Long) {
                super.write(source, byteCount)
                written += byteCount
                onProgress(written, length)
            }
        }.buffer()
        body.writeTo(counting)
        // Without this flush, the last bytes would stay in the buffer, never reaching the sink or
        // the counter.
        counting.flush()
    }
}
