/*
 * Typed wrapper around a view type Int, usually compiled down to the Int itself.
 */
package app.prefetch

import kotlin.jvm.JvmInline

@JvmInline
internal value class ViewType(val viewType: Int)
