/*
 * Keeps, for each int key, a count of holders created or bound and a limit, and creates holders
 * one at a time until the count reaches the limit. startConsumers starts three coroutines, one per
 * channel: bind requests raise the count, prefetch requests raise the limit and may start a
 * creation chain, and creation requests build one holder and queue the next. Each channel buffers
 * one item, so further sends wait until startConsumers has run. shutdown cancels the channels and
 * the scope.
 */
package app.prefetch

import android.content.Context
import android.os.Build
import android.util.SparseIntArray
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Creates view holders ahead of time, up to a per-view-type limit, and hands each
 * created holder together with its creation time in nanoseconds to [holderConsumer]
 * on the main thread.
 */
@ExperimentalCoroutinesApi
class ViewHolderPrefetcher(
    context: Context,
    private val coroutineScope: CoroutineScope,
    private val holderConsumer: (ViewHolder, Long) -> Unit,
) {
    // Parent passed to the holder creators; never attached to a window.
    private val scratchLayout: FrameLayout by lazy { FrameLayout(context) }
    private val positionRequests: Channel<ViewType> = Channel(1)
    private val prefetchRequests: Channel<PrefetchRequest> = Channel(1)
    private val holderRequests: Channel<PrefetchRequest> = Channel(1)
    /**
     * Both arrays use the key that becomes the holder's item view type, and a missing key reads as
     * 0.
     */
    private val pendingCounts: SparseIntArray = SparseIntArray()
    private val limits: SparseIntArray = SparseIntArray()

    fun startConsumers() {
        coroutineScope.launch {
            // Each bind adds one to the count, so bound holders count toward the limit and reduce
            // how many are prefetched.
            positionRequests.consumeEach { request ->
                incrementPending(request.viewType)
            }
        }
        coroutineScope.launch {
            prefetchRequests.consumeEach { request ->
                raiseLimit(request.creator, request.position, request.count)
            }
        }
        coroutineScope.launch {
            holderRequests.consumeEach { request ->
                runPrefetch(request.creator, request.position)
            }
        }
    }

    private fun incrementPending(position: Int) {
        pendingCounts.put(position, pendingCounts[position] + 1)
    }

    /**
     * A limit only grows: an equal or lower request is ignored, and a higher one starts a chain
     * only if the count is still below it, so one failed creation can be resumed by a later,
     * higher limit.
     */
    private fun raiseLimit(creator: suspend (ViewGroup, Int) -> ViewHolder, position: Int, limit: Int) {
        if (limits[position] >= limit) {
            return
        }
        limits.put(position, limit)
        if (pendingCounts[position] >= limit) {
            return
        }
        enqueueCreate(creator, position)
    }

    // Creates one holder and queues the next creation while the limit is not reached.
    // A failing creator silently stops prefetching for this view type.
    private suspend fun runPrefetch(creator: suspend (ViewGroup, Int) -> ViewHolder, position: Int) {
        // With limit 2 and count 0, the first run sees 1 and creates a holder, the second sees 2
        // and creates another, and a third would see 3 and stop. A key that never got a limit
        // reads 0 and creates nothing.
        val pending = pendingCounts[position] + 1
        val limit = limits[position]
        if (pending > limit) {
            return
        }
        val holder: ViewHolder
        val duration: Long
        try {
            val startTime = currentNanos()
            holder = creator(scratchLayout, position)
            duration = currentNanos() - startTime
        }
        catch (e: Exception) {
            return
        }
        holder.setItemViewType(position)
        pendingCounts.put(position, pendingCounts[position] + 1)
        // Waits for the consumer on the main thread before checking the count, so binds that
        // arrive meanwhile can end the chain.
        withContext(Dispatchers.Main) { holderConsumer(holder, duration) }
        if (pendingCounts[position] < limit) {
            enqueueCreate(creator, position)
        }
    }
    private fun enqueueCreate(creator: suspend (ViewGroup, Int) -> ViewHolder, position: Int) {
        // Sent from a new coroutine because runPrefetch runs inside the only receiver of
        // holderRequests, and a direct send into the full buffer would wait for itself.
        coroutineScope.launch { holderRequests.send(PrefetchRequest(creator, position)) }
    }

    private fun clearState() {
        holderRequests.cancel()
        prefetchRequests.cancel()
        positionRequests.cancel()
        limits.clear()
        pendingCounts.clear()
    }

    /**
     * Below API 21 every duration passed to the consumer is 0.
     */
    private fun currentNanos() = if (Build.VERSION.SDK_INT >= 21) System.nanoTime() else 0L

    private class PrefetchRequest(val creator: suspend (ViewGroup, Int) -> ViewHolder, val position: Int, val count: Int = 0)


    /**
     * Returns once the send is launched, not once the limit is applied.
     */
    suspend fun prefetch(creator: suspend (ViewGroup, Int) -> ViewHolder, position: Int, limit: Int)
        = coroutineScope.launch { prefetchRequests.send(PrefetchRequest(creator, position, limit)) }.let { Unit }

    fun requestBind(position: Int) = coroutineScope.launch { positionRequests.send(ViewType(position)) }.let { Unit }

    fun shutdown() {
        clearState()
        coroutineScope.cancel()
    }
}
