/*
 * Tests Sentry-related dispatch kinds. Kinds 23 and 24 must pass the configured timeouts. Kind 25
 * must install, log and record a shutdown hook, and the two-span form must finish both spans. Kind
 * 27 must hand over a logger, kind 28 must start shake detection, and kind 29 must show a feedback
 * dialog only under the right conditions. The options use timeouts other than their defaults, so
 * each test can tell which one was passed. The recording logger turns every log call into a "LEVEL
 * message" line.
 */
package unnamed

import android.app.Activity
import android.hardware.SensorManager
import android.view.WindowManager
import io.sentry.*
import io.sentry.android.core.*
import io.sentry.util.IntegrationUtils
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.*
import org.robolectric.shadows.ShadowDialog

/** Makes every dialog fail to show, as a window without a valid token does. */
@Implements(android.app.Dialog::class)
class UnshowableDialog: ShadowDialog() {
    @Implementation
    override fun show() {
        // The dialog is recorded before the throw, so a test can still find, and check the
        // dismissal of, a dialog that failed to show.
        setLatestDialog(this)
        throw WindowManager.BadTokenException("no window")
    }
}

@RunWith(RobolectricTestRunner::class)
class SentryTest {
    private val lines = mutableListOf<String>()
    private val logger = ILogger { level, message, _ -> lines.add("$level $message") }
    /**
     * Both timeouts differ from the defaults so the asserts can tell which option a call used.
     */
    private val options = SentryAndroidOptions().apply {
        shutdownTimeoutMillis = 1234
        flushTimeoutMillis = 5678
        logger = this@SentryTest.logger
    }

    @Test
    fun executorClosesWithinShutdownTimeout() {
        var timeout = 0L
        // Kind 23 closes the executor with the shutdown timeout, 1234.
        TaskDispatcher(m2(options), ISentryExecutorService { timeout = it }, 23).run()
        assertEquals(1234L, timeout)
    }

    @Test
    fun scopesFlushWithinFlushTimeout() {
        var timeout = 0L
        // Kind 24 flushes the scopes with the flush timeout, 5678.
        TaskDispatcher(object: ScopesAdapter() { override fun flush(timeoutMillis: Long) { timeout = timeoutMillis } }, options, 24).run()
        assertEquals(5678L, timeout)
    }

    @Test
    fun shutdownHookIsInstalledLoggedAndRecorded() {
        val hook = Thread {}
        TaskDispatcher(ShutdownHookIntegration(Runtime.getRuntime(), hook), options, 25).run()
        // removeShutdownHook returns true only for a registered hook, so this both proves the
        // install and undoes it for later tests.
        assertTrue(Runtime.getRuntime().removeShutdownHook(hook))
        assertEquals(listOf("DEBUG ShutdownHookIntegration installed."), lines)
        // The integration set is process-wide, so this entry stays for later tests.
        assertTrue(IntegrationUtils.integrations.contains("ShutdownHook"))
    }

    @Test
    fun bothSpansFinish() {
        val finished = mutableListOf<String>()
        // The form without a kind finishes the first span and then the other one.
        TaskDispatcher(ActivityLifecycleIntegration(), ISpan { finished.add("span") }, ISpan { finished.add("other") }).run()
        assertEquals(listOf("span", "other"), finished)
    }

    @Test
    fun k0TakesTheLogger() {
        val k0 = k0()
        // Kind 27 gives the logger to k0.
        TaskDispatcher(k0, logger, 27).run()
        assertSame(logger, k0.logger)
    }

    private val integration = FeedbackShakeIntegration(RuntimeEnvironment.getApplication(), options)

    @Test
    fun shakeDetectionStartsWithOptionsLogger() {
        // Kind 28 gives the options' logger to the shake detector and registers it with the
        // application's sensor service.
        TaskDispatcher(integration, options, 28).run()
        assertSame(logger, integration.i.f)
        assertTrue(shadowOf(integration.h.getSystemService(SensorManager::class.java)).hasListener(integration.i))
    }

    private fun activity() = Robolectric.buildActivity(Activity::class.java).setup()

    private fun shake(activity: Activity) = TaskDispatcher(integration, activity, 29).run()

    @Test
    fun feedbackDialogShowsOnlyWhenEnabledOnLiveActivity() {
        val activity = activity().get()
        // Shake feedback is still off here, so no dialog is made.
        shake(activity)
        integration.k = true
        // Finishing and destroyed activities are skipped even with feedback on.
        shake(activity().get().apply { finish() })
        shake(activity().destroy().get())
        assertNull(ShadowDialog.getLatestDialog())
        shake(activity)
        // Only this shake, on a live activity with feedback on, shows a k2 dialog.
        val shown = ShadowDialog.getLatestDialog() as k2
        assertTrue(shown.isShowing)
        integration.dialog = shown
        // While that dialog is showing, another shake makes no second dialog.
        shake(activity)
        assertEquals(listOf(shown), ShadowDialog.getShownDialogs())
    }

    @Test
    @Config(shadows = [UnshowableDialog::class])
    fun failedDialogIsLoggedAndDismissedWhenMade() {
        integration.k = true
        val activity = activity().get()
        // Off the main thread no dialog is ever made, as the null latest dialog shows, yet the
        // failure is still logged.
        Thread { shake(activity) }.apply { start() }.join()
        assertNull(ShadowDialog.getLatestDialog())
        shake(activity)
        // On the main thread the dialog is built, fails to show, and is dismissed.
        assertTrue(shadowOf(ShadowDialog.getLatestDialog()).hasBeenDismissed())
        // Each failed shake logs the same error once.
        assertEquals(List(2) { "ERROR Failed to show feedback dialog on shake." }, lines)
    }
}
