package app.time

/** The thread-safe date formatter that the date helpers use. */
typealias DateFormatter = org.apache.commons.lang3.time.FastDateFormat
