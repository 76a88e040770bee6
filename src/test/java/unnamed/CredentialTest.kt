/*
 * Checks that credential outcomes reach the right place when dispatched to a sign-in activity, to
 * either controller, or straight to a callback. The shared callback records a result as itself and
 * an error as "error: " followed by the error's string form. One list therefore shows both the
 * order of the outcomes and how each was routed.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import kotlin.jvm.internal.Ref
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CredentialTest {
    private val calls = mutableListOf<Any?>()
    private val callback = object: CredentialCallback {
        override fun onResult(result: CredentialResult) { calls.add(result) }
        override fun onError(error: Any?) { calls.add("error: $error") }
    }
    private val result = CredentialResult("credential")
    /**
     * A Ref whose element is "ref", used to check that the element itself, not the Ref, is
     * reported as the error.
     */
    private val ref = Ref.ObjectRef<Any>().apply { element = "ref" }

    /**
     * Runs each (kind, argument) pair in order against the same target, converting each kind to a
     * Byte.
     */
    private fun dispatch(target: Any, vararg arguments: Pair<Int, Any>) =
        arguments.forEach { (kind, argument) -> TaskDispatcher(target, argument, kind.toByte()).run() }

    @Test
    fun signInResultIsSetAndActivityFinishes() {
        val activity = Robolectric.buildActivity(SignInHubActivity::class.java).create().get()
        val data = Intent("signed in")
        // Kind 0 applies a PendingResult to the activity: it sets the result code and Intent, then
        // finishes the activity.
        TaskDispatcher(activity, PendingResult(Activity.RESULT_OK, data), 0).run()
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertSame(data, shadowOf(activity).resultIntent)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun requestOutcomesReachControllerCallback() {
        // Kinds 3, 4 and 5 carry a result, a Ref error and a CredentialError through the request
        // controller.
        dispatch(CredentialRequestController(callback), 3 to result, 4 to ref, 5 to CredentialError("denied"))
        // An exception's toString gives its class name and message, hence
        // "unnamed.CredentialError: denied".
        assertEquals(listOf(result, "error: ref", "error: unnamed.CredentialError: denied"), calls)
    }

    @Test
    fun creationOutcomesReachControllerCallback() {
        // Kinds 7 to 10 carry a Ref error, a result and two exception types through the creation
        // controller.
        dispatch(CredentialCreationController(callback), 7 to ref, 8 to result, 9 to CredentialCreationError("refused"), 10 to CredentialError("denied"))
        assertEquals(listOf("error: ref", result, "error: unnamed.CredentialCreationError: refused", "error: unnamed.CredentialError: denied"), calls)
    }

    @Test
    fun outcomesReachCallbackDirectly() {
        // Kinds 6, 22, 11 and 12 send a raw value, a result, an exception and a Ref straight to
        // the callback.
        dispatch(callback, 6 to "raw", 22 to result, 11 to Exception("failed"), 12 to ref)
        assertEquals(listOf("error: raw", result, "error: java.lang.Exception: failed", "error: ref"), calls)
    }
}
