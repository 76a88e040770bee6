/*
 * Runs one of many small deferred actions, chosen by the byte kind, using two untyped slots,
 * target and argument, that are cast to whatever that kind expects. A caller builds the dispatcher
 * with matching objects and hands it to an executor or thread. run() then casts, calls into the
 * target and returns, so a mismatched kind and object pair fails with a ClassCastException at run
 * time, not at construction. Most branches forward a result or error to a callback, complete a
 * task or future, or start, flush or close monitoring parts. The secondary constructors fix the
 * kind for two cases.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.app.job.JobParameters
import android.content.Context
import android.content.Intent
import android.os.StrictMode
import android.view.View

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity

import io.flutter.plugins.firebase.messaging.FlutterFirebaseMessagingBackgroundService
import io.sentry.ILogger
import io.sentry.ISentryExecutorService
import io.sentry.ISpan
import io.sentry.ScopesAdapter
import io.sentry.SentryLevel
import io.sentry.SentryOptions
import io.sentry.ShutdownHookIntegration
import io.sentry.android.core.ActivityLifecycleIntegration
import io.sentry.android.core.FeedbackShakeIntegration
import io.sentry.android.core.SentryAndroidOptions
import io.sentry.android.core.k0
import io.sentry.android.core.k2
import io.sentry.m2
import io.sentry.util.IntegrationUtils

import java.util.concurrent.Callable
import java.util.concurrent.CountDownLatch

import kotlin.jvm.internal.Ref

/**
 * All three fields are read-only and used only in run(), so the dispatcher holds no mutable state
 * of its own between runs.
 */
class TaskDispatcher(val target: Any?, val argument: Any?, val kind: Byte): Runnable {
    override fun run() {
        // Only 0 through 28 have their own branches. Any other byte, including a negative one,
        // falls to the else branch, so kind 29 or -1 both try to show the shake feedback dialog.
        when (kind.toInt()) {
            // Does no work itself. It wraps the pending result and the activity in a
            // ResultDispatchTask and hands that to the activity's resultExecutor, which picks the
            // thread.
            0 -> ((target as SignInHubActivity).resultExecutor.execute(
                ResultDispatchTask(
                    argument as PendingResult,
                    target
                )
            ))
            1 -> {
                val provider = target as DeferredProvider
                val newDelegate = argument as ValueProvider
                if (provider.delegate === DeferredProvider.EMPTY_DELEGATE) {
                    // The waiting handler is read and cleared and the new delegate stored in one
                    // locked step. The handler is then called after the lock is released, so
                    // handler code never runs while the provider's monitor is held.
                    val handler = synchronized(provider) {
                        val pendingHandler = provider.pendingHandler
                        provider.pendingHandler = null
                        provider.delegate = newDelegate
                        pendingHandler
                    }
                    // a handler must have been waiting for the value: it receives the delegate
                    handler!!(newDelegate)
                } else {
                    // Reached when a delegate other than EMPTY_DELEGATE is already in place. The
                    // new delegate is not stored, and the existing one stays.
                    io.sentry.c.f("provide() can be called only once.")
                }
            }
            2 -> {
                val lazySet = target as LazyValueSet
                val callback = argument as ValueProvider
                // While resolvedValues is null, the provider is queued in pendingProviders. Once
                // the list exists, its value is fetched at once with get() and appended. Both
                // cases run under the set's lock, so each provider goes to exactly one of the two
                // lists.
                synchronized(lazySet) {
                    if (lazySet.resolvedValues == null) {
                        lazySet.pendingProviders.add(callback)
                    } else {
                        lazySet.resolvedValues!!.add(callback.get())
                    }
                }
            }
            // Kinds 3 to 5 and 7 to 10 only forward a result or an error to the controller's
            // resultCallback(). Kinds 4 and 7 first unwrap the value held in an ObjectRef's
            // element.
            3 -> {
                (target as CredentialRequestController).resultCallback()
                    .onResult(argument as CredentialResult)
            }
            4 -> {
                (target as CredentialRequestController).resultCallback()
                    .onError((argument as Ref.ObjectRef<*>).element)
            }
            5 -> {
                (target as CredentialRequestController).resultCallback()
                    .onError(argument as CredentialError)
            }
            6 -> {
                (target as CredentialCallback).onError(argument)
            }
            7 -> {
                (target as CredentialCreationController).resultCallback()
                    .onError((argument as Ref.ObjectRef<*>).element)
            }
            8 -> {
                (target as CredentialCreationController).resultCallback().onResult(
                    argument as CredentialResult
                )
            }
            9 -> {
                (target as CredentialCreationController).resultCallback()
                    .onError(argument as CredentialCreationError)
            }
            10 -> {
                (target as CredentialCreationController).resultCallback()
                    .onError(argument as CredentialError)
            }
            11 -> {
                // Kinds 11 and 12 pass the callback, plus either the exception or the ObjectRef,
                // to static helpers on CredentialProviderPlayServicesImpl.
                CredentialProviderPlayServicesImpl.`$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I`(
                    target as CredentialCallback,
                    argument as java.lang.Exception
                )
            }
            12 -> {
                CredentialProviderPlayServicesImpl.`$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(
                    target as CredentialCallback,
                    argument as Ref.ObjectRef<*>
                )
            }
            13 -> {
                val threadFactory = target as PriorityThreadFactory
                val runnable = argument as Runnable
                // Priority and the optional StrictMode policy are set on the current thread before
                // the wrapped runnable runs, so they apply to it. Nothing here restores them
                // afterwards, so they stay on that thread. A null threadPolicy leaves the thread's
                // policy as it was.
                android.os.Process.setThreadPriority(threadFactory.threadPriority)
                val threadPolicy = threadFactory.threadPolicy
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy)
                }
                runnable.run()
            }
            14 -> {
                val callable = target as Callable<*>
                val completer = argument as FutureCompleter
                try {
                    val result = callable.call()
                    val future = completer.future
                    // a null result is stored as a sentinel so the future counts as set
                    val valueToSet = if (result == null) FutureBase.NULL_RESULT else result
                    // The value is stored only if the future still holds null. If another value is
                    // already there, this result is dropped and complete() is not called.
                    if (FutureBase.VALUE_UPDATER.compareAndSetValue(future, null, valueToSet)) {
                        FutureBase.complete(future)
                    }
                } catch (e: java.lang.Exception) {
                    // Only an Exception from call() fails the completer. An Error thrown by call()
                    // is not caught here and leaves run().
                    completer.setException(e)
                }
            }
            15 -> {
                val appName = target as String
                val task = argument as TaskCompleter
                try {
                    // The catch order matters: IllegalStateException is a subclass of Exception,
                    // so it must be listed first. It resolves the task with Unit just like a
                    // successful delete, while any other exception fails the task.
                    val firebaseApp = AppRegistry.getInstance(appName)
                    firebaseApp.delete()
                    task.setResult(Unit)
                } catch (e: java.lang.IllegalStateException) {
                    task.setResult(Unit)
                } catch (e: java.lang.Exception) {
                    task.setException(e)
                }
            }
            16 -> {
                val context = target as Context?
                val task = argument as TaskCompleter
                try {
                    // The null check throws inside the try, so the catch below turns it into a
                    // failed task instead of letting it escape run().
                    if (context == null) {
                        throw java.lang.IllegalStateException("FlutterFirebaseCorePlugin is not attached to an engine")
                    }
                    val options = AppOptions.fromResource(context)
                    // Missing options do not throw. The task is failed with its own message;
                    // otherwise the options are converted to a map and set as the result.
                    if (options == null) {
                        task.setException(java.lang.Exception("Failed to load FirebaseOptions from resource. Check that you have defined values.xml correctly."))
                    } else {
                        task.setResult(CorePlugin.optionsToMap(options))
                    }
                } catch (e: java.lang.Exception) {
                    task.setException(e)
                }
            }
            17 -> {
                val intent = target as Intent
                val latch = argument as CountDownLatch
                FlutterFirebaseMessagingBackgroundService.p.a(intent, latch)
            }
            18 -> {
                val view = target as ContentOverlay
                val map = argument as Map<*, *>
                // The view is shown only when it is live, attached, not paused and laid out to a
                // non-zero width and height.
                if (!view.disposed && view.hostView != null && !view.paused && view.hostView.getWidth() > 0 && view.hostView.getHeight() > 0) {
                    // The parameters are applied before the view becomes visible, so it appears
                    // already updated. If any check above fails, the map is dropped and visibility
                    // is left unchanged.
                    view.applyParams(map)
                    view.hostView.setVisibility(View.VISIBLE)
                }
            }
            19 -> {
                (target as EventForwarder).sink.send(argument)
            }
            20 -> {
                val supplier = target as ResultSupplier
                val taskCompletionSource = argument as TaskCompleter
                try {
                    // compute() runs on this thread. Any Exception it throws fails the task
                    // instead of leaving run().
                    taskCompletionSource.setResult(supplier.compute())
                } catch (e: java.lang.Exception) {
                    taskCompletionSource.setException(e)
                }
            }
            21 -> {
                val jobService = target as JobInfoSchedulerService
                val jobParameters = argument as JobParameters
                // Passing false tells the job scheduler not to reschedule this job.
                jobService.jobFinished(jobParameters, false)
            }
            22 -> {
                (target as CredentialCallback)
                    .onResult(argument as CredentialResult)
            }
            23 -> {
                val executorService = argument as ISentryExecutorService
                // The close timeout comes from the target's options, not from the executor being
                // closed.
                executorService.close((target as m2).getOptions().shutdownTimeoutMillis)
            }
            24 -> {
                val scopesAdapter = target as ScopesAdapter
                // The flush waits at most flushTimeoutMillis, taken from the given options, not
                // from the adapter.
                scopesAdapter.flush((argument as SentryOptions).flushTimeoutMillis)
            }
            25 -> {
                val shutdownHookIntegration = target as ShutdownHookIntegration
                val logger =
                    (argument as SentryOptions).logger
                // The hook is registered first. The debug line and the "ShutdownHook" SDK version
                // entry are reached only if addShutdownHook did not throw.
                shutdownHookIntegration.h.addShutdownHook(shutdownHookIntegration.i)
                logger.log(SentryLevel.DEBUG, "ShutdownHookIntegration installed.")
                IntegrationUtils.addIntegrationToSdkVersion("ShutdownHook")
            }
            26 -> {
                // Built by the secondary constructor below, which places its two spans in target
                // and argument in that order.
                ActivityLifecycleIntegration.l(target as ISpan, argument as ISpan)
            }
            27 -> {
                (target as k0)
                    .d(argument as ILogger)
            }
            28 -> {
                val feedbackShakeIntegration = target as FeedbackShakeIntegration
                val options = argument as SentryAndroidOptions

                val shakeDetector = feedbackShakeIntegration.i
                val application: Application = feedbackShakeIntegration.h
                val logger: ILogger = options.logger

                // The assignment of f and the call to b both happen under a lock on the shake
                // detector, so other code that synchronizes on it sees them as one step.
                synchronized(shakeDetector)
                {
                    shakeDetector.f = logger
                    shakeDetector.b(application)
                }
            }
            else -> {
                var dialog: k2? = null
                val feedbackShakeIntegration = target as FeedbackShakeIntegration
                val feedbackActivity =
                    argument as Activity
                // Three early returns skip the dialog: when k is false, when a(activity) returns
                // true, or when the activity is finishing or destroyed.
                if (!feedbackShakeIntegration.k) {
                    return
                }
                if (feedbackShakeIntegration.a(feedbackActivity)) {
                    return
                }
                if (feedbackActivity.isFinishing() || feedbackActivity.isDestroyed()) {
                    return
                }
                try {
                    // dialog is assigned only after the k2 constructor returns, so the catch below
                    // can tell a failed construction (dialog still null) from a failed show().
                    dialog = k2(feedbackActivity, null, null)
                    dialog.show()
                } catch (throwable: Throwable) {
                    // dialog stays null if the constructor throws, so d() runs only
                    // for a dialog that was created. The error is logged either way and is not
                    // rethrown.
                    if (dialog != null) {
                        feedbackShakeIntegration.d(dialog)
                    }
                    feedbackShakeIntegration.j.logger.log(
                        SentryLevel.ERROR,
                        "Failed to show feedback dialog on shake.",
                        throwable
                    )
                }
            }
        }
    }

    /**
     * The plugin argument is not stored. context becomes target and task becomes argument, with
     * kind fixed at 16 so that run() loads the options from resources.
     */
    constructor(context: Context?, task: TaskCompleter, plugin: CorePlugin?) : this(context, task, 16.toByte())

    /**
     * The integration argument is not stored. span becomes target and otherSpan becomes argument,
     * with kind 26, so run() calls ActivityLifecycleIntegration.l(span, otherSpan).
     */
    constructor(integration: ActivityLifecycleIntegration?, span: ISpan?, otherSpan: ISpan?) : this(span, otherSpan, 26.toByte())

}
