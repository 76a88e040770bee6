/*
 * Keeps a process-wide registry of named app objects, reads app options from the package's string
 * resources, and turns those options into a map keyed by field name. It also defines small targets
 * that dispatched tasks act on: an overlay placed from an x/y map, and a forwarder holding an
 * EventSink. The registry lives in a ConcurrentHashMap, so instances can be created and deleted
 * from any thread. Creating an AppRegistry replaces any earlier entry under the same name.
 */
package unnamed

import android.content.Context
import android.view.View
import java.util.concurrent.ConcurrentHashMap

/**
 * The named app instances: creating one registers it under its name.
 */
class AppRegistry(val name: String) {
    init {
        INSTANCES[name] = this
    }

    fun delete() {
        // The two-argument remove deletes the entry only while it still maps to this instance, so
        // deleting an older instance never evicts a newer one registered under the same name.
        INSTANCES.remove(name, this)
    }

    companion object {
        private val INSTANCES = ConcurrentHashMap<String, AppRegistry>()

        /**
         * Throws for a name that was never registered or has since been deleted; AppTest relies on
         * this to show that an app is gone.
         */
        fun getInstance(name: String) = INSTANCES[name] ?: throw IllegalStateException("No app named $name")
    }
}

class AppOptions(val appId: String, val apiKey: String?, val messagingSenderId: String?, val projectId: String?, val storageBucket: String?) {
    companion object {
        /**
         * Reads the options from the app's string resources, or gives null without google_app_id.
         */
        fun fromResource(context: Context): AppOptions? {
            fun read(name: String): String? {
                // getIdentifier returns 0 when the package has no string resource of that name, so
                // each missing key reads as null instead of throwing.
                val id = context.resources.getIdentifier(name, "string", context.packageName)
                return if (id == 0) null else context.getString(id)
            }
            // Only the app id is required; the other four values may each be null without
            // rejecting the options.
            val appId = read("google_app_id") ?: return null
            return AppOptions(appId, read("google_api_key"), read("gcm_defaultSenderId"), read("project_id"), read("google_storage_bucket"))
        }
    }
}

class CorePlugin {
    companion object {
        /**
         * Null options stay in the map as null values, so the map always has exactly these five
         * keys.
         */
        fun optionsToMap(options: AppOptions) = mapOf(
            "appId" to options.appId,
            "apiKey" to options.apiKey,
            "messagingSenderId" to options.messagingSenderId,
            "projectId" to options.projectId,
            "storageBucket" to options.storageBucket
        )
    }
}

/**
 * A view shown over the content, placed by the params that kind 18 applies.
 */
class ContentOverlay(val hostView: View?) {
    /**
     * AppTest expects a disposed or paused overlay, or one whose view has zero width, to stay
     * invisible at its old position after placement.
     */
    var disposed = false
    var paused = false

    fun applyParams(map: Map<*, *>) {
        // Throws if hostView is null, or if x or y is missing or not a Number.
        hostView!!.x = (map["x"] as Number).toFloat()
        hostView.y = (map["y"] as Number).toFloat()
    }
}

fun interface EventSink {
    fun send(event: Any?)
}

class EventForwarder(val sink: EventSink)
