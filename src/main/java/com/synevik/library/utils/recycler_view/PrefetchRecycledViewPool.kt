package com.synevik.library.utils.recycler_view

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.prefetch.ViewHolderFactory
import app.prefetch.ViewHolderPrefetcher
import app.prefetch.invokeFactorInCreateTime
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi

/**
 * Recycled view pool filled ahead of time: each view type gets up to the requested number of
 * holders, created off the main thread by ViewHolderPrefetcher and put into the pool.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class PrefetchRecycledViewPool(context: Context, coroutineScope: CoroutineScope) :
    RecyclerView.RecycledViewPool(), ViewHolderFactory {

    private val prefetcher = ViewHolderPrefetcher(context, coroutineScope) { holder, creationNanos ->
        putRecycledView(holder)
        invokeFactorInCreateTime(holder.itemViewType, creationNanos)
    }

    fun start() = prefetcher.startConsumers()

    override suspend fun prefetchViewHolders(
        viewType: Int,
        count: Int,
        createViewHolder: suspend (parent: ViewGroup, viewType: Int) -> RecyclerView.ViewHolder
    ) {
        setMaxRecycledViews(viewType, count)
        prefetcher.prefetch(createViewHolder, viewType, count)
    }
}
