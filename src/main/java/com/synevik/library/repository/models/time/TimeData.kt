package com.synevik.library.repository.models.time

/**
 * A server time in epoch milliseconds, filled by TimeDataDeserializer; 0 when absent.
 */
class TimeData(var millis: Long = 0) {

    val milliseconds: Long
        get() = millis

    fun toMillis(): Long = millis
}
