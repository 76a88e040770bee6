/*
 * Holds the values and controllers for a credential flow. PendingResult is an activity result that
 * ResultDispatchTask applies to an activity. The result and error types are the outcomes reported
 * to a CredentialCallback. The two controllers only hand back the callback they were built with,
 * which lets a dispatched outcome reach the caller through a controller.
 */
package unnamed

import android.app.Activity
import android.content.Intent

/**
 * The result code and data Intent that the sign-in activity is to return.
 */
class PendingResult(val resultCode: Int, val data: Intent?)

/**
 * Sets the pending result as the activity's result and finishes the activity.
 */
class ResultDispatchTask(val result: PendingResult, val activity: Activity): Runnable {
    override fun run() {
        // The result has to be set before finish, or the finishing activity would not deliver it
        // to its caller.
        activity.setResult(result.resultCode, result.data)
        activity.finish()
    }
}

class CredentialResult(val credential: Any?)

class CredentialError(message: String?): Exception(message)

class CredentialCreationError(message: String?): Exception(message)

/**
 * Implemented by callers: receives a credential, or the error that took its place.
 */
interface CredentialCallback {
    /**
     * CredentialTest expects results to arrive here as they were sent.
     */
    fun onResult(result: CredentialResult)
    /**
     * Errors are untyped: CredentialTest passes strings, the contents of a Ref and exceptions, and
     * formats each one through toString.
     */
    fun onError(error: Any?)
}

class CredentialRequestController(private val callback: CredentialCallback) {
    /**
     * Returns the constructor's callback unchanged, so request outcomes of kinds 3 to 5 land on
     * that same object.
     */
    fun resultCallback() = callback
}

class CredentialCreationController(private val callback: CredentialCallback) {
    fun resultCallback() = callback
}
