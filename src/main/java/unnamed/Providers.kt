/*
 * Provides the objects that dispatched tasks operate on. DeferredProvider answers get from a
 * delegate that is installed after construction, and a pending handler receives that delegate.
 * LazyValueSet queues providers until its first read, resolves them all at that point, and caches
 * the result. PriorityThreadFactory holds a thread priority and a StrictMode policy that its
 * threads are expected to run under.
 */
package unnamed

import android.os.StrictMode
import java.util.concurrent.ThreadFactory

fun interface ValueProvider {
    fun get(): Any?
}

/**
 * A provider whose value comes later, from the delegate that kind 1 installs. The pending
 * handler waits for that delegate.
 */
class DeferredProvider(var pendingHandler: ((ValueProvider) -> Unit)?): ValueProvider {
    /**
     * Volatile, so a delegate installed on one thread is seen by get on other threads.
     */
    @Volatile var delegate: ValueProvider = EMPTY_DELEGATE

    override fun get() = delegate.get()

    companion object {
        // Returns null for every read, so a DeferredProvider read before its delegate arrives
        // yields null.
        val EMPTY_DELEGATE = ValueProvider { null }
    }
}

/**
 * A set of provided values, read lazily: providers added before the first read are queued and
 * resolved by it; resolvedValues stays null until then.
 */
class LazyValueSet {
    val pendingProviders = mutableListOf<ValueProvider>()
    var resolvedValues: MutableSet<Any?>? = null

    /**
     * The first call resolves each queued provider once, in order, into a LinkedHashSet, which
     * keeps insertion order and drops duplicate values. It then caches the set and empties the
     * queue, and later calls return the cached set. ProviderTest expects a provider added after
     * that first read to go straight into the cached set.
     */
    @Synchronized
    fun get(): Set<Any?> = resolvedValues ?: pendingProviders.mapTo(LinkedHashSet()) { it.get() }.also {
        resolvedValues = it
        pendingProviders.clear()
    }
}

class PriorityThreadFactory(val threadPriority: Int, val threadPolicy: StrictMode.ThreadPolicy?): ThreadFactory {
    /**
     * Each new thread runs the runnable through dispatch kind 13 with this factory as the target.
     * ProviderTest expects such a thread to run at threadPriority and under threadPolicy.
     */
    override fun newThread(runnable: Runnable) = Thread(TaskDispatcher(this, runnable, 13))
}
