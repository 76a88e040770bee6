// Stand-in for the messaging plug-in's background service and the Flutter engine's background
// isolate behind it (not rebuilt): it takes each intent's message and counts its latch down.
package io.flutter.plugins.firebase.messaging

import android.content.Intent
import java.util.concurrent.CountDownLatch
import java.util.concurrent.CopyOnWriteArrayList

class FlutterFirebaseMessagingBackgroundService {
    class BackgroundExecutor {
        val received = CopyOnWriteArrayList<Intent>()

        fun a(intent: Intent, latch: CountDownLatch) {
            received.add(intent)
            latch.countDown()
        }
    }

    companion object {
        val p = BackgroundExecutor()
    }
}
