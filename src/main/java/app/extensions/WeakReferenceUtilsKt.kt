/*
 * Drops every weak reference whose referent equals o; a null o drops cleared references.
 */
package app.extensions

import java.lang.ref.WeakReference

internal fun <T> removeWeakReference(list: MutableCollection<WeakReference<T>>, o: T?) {
    list.removeAll(list.filter { it.get() == o }.toSet())
}
