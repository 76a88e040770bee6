// Stand-in for Sentry's Android SDK (io.sentry.android.core), under the names of the shrunk copy
// that the dispatcher calls. Shakes are not detected: the detector only listens.
package io.sentry.android.core

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import io.sentry.ILogger
import io.sentry.ISpan
import io.sentry.SentryOptions

class SentryAndroidOptions: SentryOptions()

class ActivityLifecycleIntegration {
    companion object {
        @JvmStatic
        fun l(span: ISpan, otherSpan: ISpan) {
            span.finish()
            otherSpan.finish()
        }
    }
}

class k0 {
    @Volatile var logger: ILogger? = null

    fun d(logger: ILogger) {
        this.logger = logger
    }
}

class ShakeDetector: SensorEventListener {
    @Volatile var f: ILogger? = null

    /**
     * Starts listening to the accelerometer of the given application.
     */
    fun b(application: Application) {
        val sensors = application.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        sensors.registerListener(this, sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
    }

    override fun onSensorChanged(event: SensorEvent) {}

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}

class k2(context: Context, title: CharSequence?, onDismiss: DialogInterface.OnDismissListener?): Dialog(context) {
    init {
        setTitle(title)
        setOnDismissListener(onDismiss)
    }
}

/**
 * h is the application, i its shake detector, j the options and k whether shake feedback is on.
 */
class FeedbackShakeIntegration(val h: Application, val j: SentryAndroidOptions) {
    val i = ShakeDetector()
    @Volatile var k = false
    @Volatile var dialog: k2? = null

    /**
     * An activity is skipped while a feedback dialog is showing.
     */
    fun a(activity: Activity) = dialog?.isShowing == true

    fun d(dialog: k2) {
        dialog.dismiss()
        if (this.dialog === dialog) this.dialog = null
    }
}
