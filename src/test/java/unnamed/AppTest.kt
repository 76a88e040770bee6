/*
 * Runs Robolectric tests that build a target and an argument, run TaskDispatcher synchronously on
 * the test thread, and inspect the effect of each kind. The effects checked are: deleting a named
 * app (15), loading options from resources (null kind), delivering a message intent (17), placing
 * an overlay (18), forwarding an event (19) and finishing a scheduled job (21).
 */
package unnamed

import android.app.job.JobParameters
import android.content.Intent
import android.view.View
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import java.util.concurrent.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun deletesNamedApp() {
        AppRegistry("doomed")
        val task = TaskCompleter()
        // Kind 15 takes an app name; the task completes with Unit, and the app can no longer be
        // looked up.
        TaskDispatcher("doomed", task, 15).run()
        assertEquals(Unit, task.future.get())
        assertThrows(IllegalStateException::class.java) { AppRegistry.getInstance("doomed") }
        val missing = TaskCompleter()
        // An unknown name still completes with Unit rather than failing the task.
        TaskDispatcher("missing", missing, 15).run()
        assertEquals(Unit, missing.future.get())
    }

    @Test
    fun loadsOptionsFromResources() {
        val task = TaskCompleter()
        // With a Context and no kind, the task completes with the option map built from the
        // application's string resources.
        TaskDispatcher(RuntimeEnvironment.getApplication(), task, null).run()
        val expected = mapOf("appId" to "1:1:android:1", "apiKey" to "key", "messagingSenderId" to "1", "projectId" to "project", "storageBucket" to "bucket")
        assertEquals(expected, task.future.get())

        val detached = TaskCompleter()
        // With no context, the future fails with an error whose message ends with "is not attached
        // to an engine".
        TaskDispatcher(null, detached, null).run()
        val e = assertThrows(ExecutionException::class.java) { detached.future.get() }
        assertTrue(e.cause!!.message!!.endsWith("is not attached to an engine"))
    }

    @Test
    fun messageReachesBackgroundExecutor() {
        val intent = Intent("message")
        val latch = CountDownLatch(1)
        // The latch is already at zero right after run, so delivery happens before run returns.
        TaskDispatcher(intent, latch, 17).run()
        assertEquals(0, latch.count)
        assertTrue(FlutterFirebaseMessagingBackgroundService.p.received.contains(intent))
    }

    /**
     * The view is laid out with the given width and a height of 10, and it starts invisible, so
     * the test can see whether placement showed it.
     */
    private fun overlay(width: Int) = ContentOverlay(View(RuntimeEnvironment.getApplication()).apply {
        layout(0, 0, width, 10)
        visibility = View.INVISIBLE
    })

    private fun place(overlay: ContentOverlay) = overlay.hostView!!.let {
        // Places the overlay at x=3, y=4, then reads the view's visibility and position.
        TaskDispatcher(overlay, mapOf("x" to 3, "y" to 4), 18).run()
        listOf(it.visibility, it.x, it.y)
    }

    @Test
    fun overlayIsShownOnlyWhenLiveAndLaidOut() {
        assertEquals(listOf(View.VISIBLE, 3f, 4f), place(overlay(10)))
        // Paused, disposed and zero-width overlays each stay invisible at 0,0, so no parameters
        // were applied to them.
        for (idle in listOf(overlay(10).apply { paused = true }, overlay(10).apply { disposed = true }, overlay(0))) {
            assertEquals(listOf(View.INVISIBLE, 0f, 0f), place(idle))
        }
    }

    @Test
    fun eventReachesSink() {
        val events = mutableListOf<Any?>()
        TaskDispatcher(EventForwarder { events.add(it) }, "event", 19).run()
        assertEquals(listOf("event"), events)
    }

    @Test
    fun scheduledJobFinishesWithoutReschedule() {
        val service = Robolectric.buildService(JobInfoSchedulerService::class.java).create().get()
        val params = JobParameters(null, null, 1, null, null, null, 0, false, false, false, null, null, null)
        TaskDispatcher(service, params, 21).run()
        // Kind 21 finishes the job and does not ask for it to be rescheduled.
        assertTrue(shadowOf(service).isJobFinished)
        assertFalse(shadowOf(service).isRescheduleNeeded)
    }
}
