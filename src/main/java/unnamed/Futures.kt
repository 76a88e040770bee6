/*
 * Implements a one-shot future. A completer writes into the AtomicReference with a compare-and-set
 * from null, and only the writer that wins counts the latch down, so get blocks until the first
 * completion and ignores every later one. Because null in the reference means "not set", a null
 * result is stored as the NULL_RESULT sentinel. Failures are wrapped in Failure, so get can tell
 * them from ordinary values and rethrow them.
 */
package unnamed

import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicReference

/**
 * A value set once. get() waits for it: null for NULL_RESULT, an exception set through a
 * completer is thrown as ExecutionException.
 */
abstract class FutureBase {
    private val value = AtomicReference<Any?>()
    private val done = CountDownLatch(1)

    fun get(): Any? {
        // Waits with no timeout, so a future that is never completed blocks its reader forever.
        done.await()
        return when (val result = value.get()) {
            NULL_RESULT -> null
            is Failure -> throw ExecutionException(result.cause)
            else -> result
        }
    }

    /**
     * The wrapper keeps a thrown exception apart from a result value that just happens to be a
     * Throwable.
     */
    class Failure(val cause: Throwable)

    object VALUE_UPDATER {
        /**
         * AtomicReference compares the expected value by identity, so the expected null matches
         * only a reference that is still unset.
         */
        fun compareAndSetValue(future: FutureBase, expect: Any?, update: Any?) = future.value.compareAndSet(expect, update)
    }

    companion object {
        val NULL_RESULT = Any()

        /**
         * Counting down releases every thread waiting in get; the latch starts at one, so a single
         * call is enough.
         */
        fun complete(future: FutureBase) = future.done.countDown()
    }
}

class PendingFuture: FutureBase()

/**
 * Completes its future; only the first completion counts.
 */
open class FutureCompleter(val future: FutureBase) {
    fun setException(e: Throwable) = settle(FutureBase.Failure(e))

    protected fun settle(value: Any) {
        // Example: completing with "first" and then "second" succeeds once with null to "first"
        // and releases waiters; the second attempt finds "first", fails, and changes nothing.
        if (FutureBase.VALUE_UPDATER.compareAndSetValue(future, null, value)) {
            FutureBase.complete(future)
        }
    }
}

class TaskCompleter: FutureCompleter(PendingFuture()) {
    /**
     * Storing a raw null would leave the reference looking unset, so a later completion could
     * overwrite it; the sentinel makes null a real first result.
     */
    fun setResult(result: Any?) = settle(result ?: FutureBase.NULL_RESULT)
}

fun interface ResultSupplier {
    fun compute(): Any?
}
