package app.livedata

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * A [LiveData] that only dispatches a value to the active [Observer]s after each call to setValue.
 * This ensures that each active [Observer]s are called only once after setValue has been called.
 */
class SingleEventLiveData<T> : MediatorLiveData<T>() {

    /**
     * Wrappers are kept per owner so setValue can mark them all, and removeObservers drops an
     * owner's whole set at once.
     */
    private val observers: ConcurrentHashMap<LifecycleOwner, MutableSet<PendingObserver<in T>>> = ConcurrentHashMap()

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val pendingObserver = PendingObserver(observer)
        val lifecycleObservers = observers[owner]
        if (lifecycleObservers != null) {
            lifecycleObservers.add(pendingObserver)
        } else {
            val newSet: MutableSet<PendingObserver<in T>> = Collections.newSetFromMap(ConcurrentHashMap())
            newSet.add(pendingObserver)
            observers[owner] = newSet
        }
        super.observe(owner, pendingObserver)
    }

    override fun removeObservers(owner: LifecycleOwner) {
        observers.remove(owner)
        super.removeObservers(owner)
    }

    override fun removeObserver(observer: Observer<in T>) {
        for ((key, value) in observers) {
            // The set holds the wrappers: LiveData passes the wrapper itself when its owner is
            // destroyed, and callers pass the observer that a wrapper wraps
            val iterator = value.iterator()
            while (iterator.hasNext()) {
                val wrapper = iterator.next()
                if (wrapper === observer || wrapper.wraps(observer)) {
                    iterator.remove()
                    super.removeObserver(wrapper)
                }
            }
            if (value.isEmpty()) {
                observers.remove(key)
            }
        }
        super.removeObserver(observer)
    }

    @MainThread
    override fun setValue(value: T?) {
        var observer: PendingObserver<in T>
        for ((_, observers) in observers) {
            val iterator: MutableIterator<PendingObserver<in T>> = observers.iterator()
            while (iterator.hasNext()) {
                observer = iterator.next()
                observer.markPending()
            }
        }
        // Every wrapper is marked before dispatch. Active ones receive the value inside this call,
        // and inactive ones keep the flag until they become active.
        super.setValue(value)
    }

    private class PendingObserver<T>(private val observer: Observer<in T>) : Observer<T> {

        private val pending: AtomicBoolean = AtomicBoolean(false)

        override fun onChanged(t: T) {
            // Clears the flag atomically, so one setValue reaches each wrapper at most once. A
            // wrapper attached after the last setValue starts unset and gets nothing, not even the
            // current value.
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t)
            }
        }

        fun markPending() {
            pending.set(true)
        }

        fun wraps(other: Observer<*>): Boolean = observer == other

    }

}
