// Stand-in for the Sentry SDK (io.sentry), under the names of the shrunk copy that the
// dispatcher calls: only those members, each doing plainly what its call implies.
package io.sentry

object c {
    @JvmStatic
    fun f(message: String): Nothing = throw IllegalStateException(message)
}

enum class SentryLevel { DEBUG, ERROR }

fun interface ILogger {
    fun log(level: SentryLevel, message: String, throwable: Throwable?)

    fun log(level: SentryLevel, message: String) = log(level, message, null)
}

open class SentryOptions {
    var shutdownTimeoutMillis = 2000L
    var flushTimeoutMillis = 15000L
    /**
     * Reading it before it is set throws, unlike Sentry, whose options default to a no-op logger.
     */
    lateinit var logger: ILogger
}

class m2(private val options: SentryOptions) {
    fun getOptions() = options
}

fun interface ISentryExecutorService {
    fun close(timeoutMillis: Long)
}

/**
 * This stand-in sends no events, so its flush has nothing to wait for.
 */
open class ScopesAdapter {
    open fun flush(timeoutMillis: Long) {}
}

class ShutdownHookIntegration(val h: Runtime, val i: Thread)

fun interface ISpan {
    fun finish()
}
