package app.prefetch

import androidx.recyclerview.widget.RecyclerView
import com.synevik.library.utils.recycler_view.PrefetchRecycledViewPool
import kotlinx.coroutines.ExperimentalCoroutinesApi

// Calls the pool's non-public "attach" method by reflection; failures are ignored.
fun RecyclerView.RecycledViewPool.attachPool() {
    try {
        val params = emptyArray<Any?>()
        // No arguments, so this looks up the no-argument attach declared on RecycledViewPool
        // itself.
        val paramTypes = params.map { it!!.javaClass }.toTypedArray()
        val method = RecyclerView.RecycledViewPool::class.java.getDeclaredMethod("attach", *paramTypes)
        method.isAccessible = true
        method.invoke(this, *params)
    } catch (e: Exception) {
    }
}

// Calls the pool's non-public "factorInCreateTime" method by reflection; failures are ignored.
@ExperimentalCoroutinesApi
fun PrefetchRecycledViewPool.invokeFactorInCreateTime(factor: Int, difference: Long) {
    try {
        val params = arrayOf<Any?>(factor, difference)
        // Parameter types are the primitive int and long classes that the method declares.
        val paramTypes = arrayOf<Class<*>>(Int::class.java, Long::class.java)
        val method = RecyclerView.RecycledViewPool::class.java.getDeclaredMethod("factorInCreateTime", *paramTypes)
        method.isAccessible = true
        method.invoke(this, *params)
    } catch (e: Exception) {
    }
}

internal fun RecyclerView.ViewHolder.getViewType(): Int {
    return itemViewType
}

internal fun RecyclerView.ViewHolder.setItemViewType(type: Int) {
    // Unlike the helpers above, reflection failures here are not caught and reach the caller.
    val field = RecyclerView.ViewHolder::class.java.getDeclaredField("mItemViewType")
    field.isAccessible = true
    field.set(this, type)
}
