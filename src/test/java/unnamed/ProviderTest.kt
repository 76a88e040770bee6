/*
 * Tests the provider and future types by running TaskDispatcher against them. The behaviours
 * checked are: a DeferredProvider takes its delegate only once (kind 1), a LazyValueSet accepts
 * providers before and after its first read (kind 2), and thread policy behaves as expected under
 * the factory and kind 13. It also checks that a future completes once from a Callable (kind 14)
 * or from a ResultSupplier (kind 20).
 */
package unnamed

import android.os.Process
import android.os.StrictMode
import java.util.concurrent.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProviderTest {
    @Test
    fun deferredProviderTakesItsDelegateOnce() {
        var handed: ValueProvider? = null
        val provider = DeferredProvider { handed = it }
        val delegate = ValueProvider { "value" }
        // Kind 1 hands the delegate to the pending handler and makes it the provider's source of
        // values.
        TaskDispatcher(provider, delegate, 1).run()
        assertSame(delegate, handed)
        assertEquals("value", provider.get())
        // Installing a second delegate must throw with exactly this message.
        val e = assertThrows(IllegalStateException::class.java) { TaskDispatcher(provider, delegate, 1).run() }
        assertEquals("provide() can be called only once.", e.message)
    }

    @Test
    fun lazySetQueuesUntilReadThenAdds() {
        val set = LazyValueSet()
        TaskDispatcher(set, ValueProvider { "before" }, 2).run()
        assertEquals(setOf("before"), set.get())
        // A provider added after the first read must still appear in the set that is read later.
        TaskDispatcher(set, ValueProvider { "after" }, 2).run()
        assertEquals(setOf("before", "after"), set.get())
    }

    private fun policyText() = StrictMode.getThreadPolicy().toString()

    @Test
    fun factoryThreadRunsWithPriorityAndPolicy() {
        val policy = StrictMode.ThreadPolicy.Builder().detectDiskReads().penaltyLog().build()
        var seen = ""
        // The lambda reads the priority and policy from inside the new thread; join makes sure
        // "seen" has been written before the assert.
        PriorityThreadFactory(10, policy).newThread { seen = "${Process.getThreadPriority(Process.myTid())} ${policyText()}" }
            .apply { start() }.join()
        // Comparing the text of the two policies works because ThreadPolicy.toString is the same
        // for the same policy object.
        assertEquals("10 $policy", seen)

        // The test thread's own policy is set first so the runnable can show which policy it ran
        // under.
        StrictMode.setThreadPolicy(policy)
        // With a null factory policy, kind 13 runs the runnable under the caller's current policy
        // rather than replacing it.
        TaskDispatcher(PriorityThreadFactory(0, null), Runnable { seen = policyText() }, 13).run()
        assertEquals(policy.toString(), seen)
    }

    private fun completeFrom(callable: Callable<Any?>) =
        FutureCompleter(PendingFuture()).also { TaskDispatcher(callable, it, 14).run() }.future

    @Test
    fun futureCompletesFromCallableOnce() {
        val completer = FutureCompleter(PendingFuture())
        TaskDispatcher(Callable { "first" }, completer, 14).run()
        // The second callable's value is ignored because the future already holds "first".
        TaskDispatcher(Callable { "second" }, completer, 14).run()
        assertEquals("first", completer.future.get())
        // A null result reads back as null, not as the sentinel object.
        assertNull(completeFrom { null }.get())
        val failure = Exception("failed")
        // The callable's exception comes back as the cause of the ExecutionException, the very
        // same object.
        assertSame(failure, assertThrows(ExecutionException::class.java) { completeFrom { throw failure }.get() }.cause)
    }

    @Test
    fun taskCompletesFromSupplier() {
        val task = TaskCompleter()
        // Kind 20 completes the task with the supplier's value, or with its exception if it
        // throws.
        TaskDispatcher(ResultSupplier { 7 }, task, 20).run()
        assertEquals(7, task.future.get())
        val failed = TaskCompleter()
        val failure = IllegalStateException("failed")
        TaskDispatcher(ResultSupplier { throw failure }, failed, 20).run()
        assertSame(failure, assertThrows(ExecutionException::class.java) { failed.future.get() }.cause)
    }
}
