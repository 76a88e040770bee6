// Stand-in for Sentry's io.sentry.util.IntegrationUtils: keeps the names of installed integrations.
package io.sentry.util

import java.util.concurrent.CopyOnWriteArraySet

object IntegrationUtils {
    val integrations = CopyOnWriteArraySet<String>()

    @JvmStatic
    fun addIntegrationToSdkVersion(name: String) {
        integrations.add(name)
    }
}
