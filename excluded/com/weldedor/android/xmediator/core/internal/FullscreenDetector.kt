/*
 * Decides when a fullscreen display counts as shown and when it counts as closed for one activity,
 * using timers and application-wide activity lifecycle callbacks. register checks the activity's
 * state, stores the callbacks, adds this object to the application's lifecycle callbacks and
 * launches a job. That job calls the detection callback after showDelay and the close callback
 * once closeDelay has passed since registration. A pause of the watched activity cancels that job
 * and any pending close, and the next resume schedules the close callback closeDelay later.
 * Waiting runs on the computation dispatcher, and each callback is invoked on the main dispatcher
 * after checkMissingDelay logs how late it fired.
 */
package com.weldedor.android.xmediator.core.internal

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.etermax.xmediator.core.utils.XMediatorToggles
import com.etermax.xmediator.core.utils.logging.Category
import com.etermax.xmediator.core.utils.logging.XMediatorLogger
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("LongParameterList")
internal class FullscreenDetector(private val tag: String,
                                  private val activity: Activity,
                                  private val dispatchers: CoroutineDispatchers,
                                  private val showDelay: Long,
                                  val closeDelay: Long,
                                  private val logTag: Category,
) : Application.ActivityLifecycleCallbacks {

    /**
     * Set only by register and cleared by unregister; the resume job reads it only when it fires,
     * so a later register or unregister changes or drops that close.
     */
    var closeCallback: CloseListener? = null
        private set
    private var detectionCallback: DetectionListener? = null
    /**
     * Null before register and after unregister, and lifecycle events are ignored while it is null
     * or when they come for any other activity.
     */
    private var activityRef: WeakReference<Activity>? = null
    /**
     * Keeps a repeated register from adding the callbacks again or starting a second detection
     * job; a repeat only replaces the stored callbacks.
     */
    private var registered = false
    private var wasPaused = false
    private val showTimer = ElapsedTimer()
    /**
     * Restarted on each qualifying resume and read by the resume job, so its delay counts from the
     * latest resume.
     */
    private val closeTimer = ElapsedTimer()
    /**
     * Delays run on the computation dispatcher; with SupervisorJob, one failing job does not
     * cancel the scope or the other job.
     */
    private val scope = CoroutineScope(dispatchers.computation + SupervisorJob())
    /**
     * Detection and close job started by register; despite its name, a pause cancels it.
     */
    private var pauseJob: Job? = null
    private var resumeJob: Job? = null

    fun register(
        detectionCallback: DetectionListener,
        closeCallback: CloseListener
    ) {
        // Returns before storing anything, so no lifecycle callbacks are added and no detection
        // job starts.
        if (!isActivityValid(activity)) {
            XMediatorLogger.warning(logTag) { notValidMessage() }
            return
        }
        this.activityRef = WeakReference(activity)
        this.closeCallback = closeCallback
        this.detectionCallback = detectionCallback

        if (!registered) {
            try {
                // Removing first keeps this instance from being added twice to the application's
                // callback list.
                activity.application.unregisterActivityLifecycleCallbacks(this)
                activity.application.registerActivityLifecycleCallbacks(this)
                registered = true
                XMediatorLogger.info(logTag) { registeredMessage() }
                showTimer.start()
                // Fresh timers captured by the job, so its timing is not affected when the shared
                // timer fields are restarted.
                val showTimerCopy = ElapsedTimer().also { it.start() }
                val closeTimerCopy = ElapsedTimer().also { it.start() }
                pauseJob?.cancel()
                pauseJob = null
                pauseJob = scope.launch {
                    // The timer was just started, so this waits about showDelay; a zero or
                    // negative delay returns at once.
                    delay(showDelay - showTimerCopy.elapsed())
                    // Checks for cancellation again after the wait, so a pause or unregister that
                    // lands just as the delay ends still stops the callback.
                    ensureActive()
                    // Measured before the switch to main; checkMissingDelay reads the timer again
                    // after the switch, so the two values show the wait for the main thread.
                    val showDelayActualElapsed = showTimerCopy.elapsed()
                    withContext(dispatchers.main) {
                        checkMissingDelay(showTimerCopy, showDelayActualElapsed, showDelay, "show")
                        detectionCallback.invoke()
                    }

                    // Counted from registration, not from detection: with showDelay 1000 and
                    // closeDelay 3000, detection fires at about 1000 ms and close at about 3000
                    // ms; with closeDelay 500, close follows detection right away.
                    delay(closeDelay - closeTimerCopy.elapsed())
                    ensureActive()
                    val closeDelayActualElapsed = closeTimerCopy.elapsed()
                    withContext(dispatchers.main) {
                        checkMissingDelay(closeTimerCopy, closeDelayActualElapsed, closeDelay, "close")
                        closeCallback.invoke()
                    }
                }
            } catch (ex: Exception) {
                XMediatorLogger.warning(logTag) { registerFailedMessage(ex) }
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        val active = activityRef?.get()
        if (active != null) {
            if (activity == active) {
                // Only a resume that follows a pause of the same activity schedules a close; the
                // resume seen right after register does not.
                if (wasPaused) {
                    XMediatorLogger.info(logTag) { resumedMessage(activity) }
                    closeTimer.start()
                    val closeTimerCopy = ElapsedTimer().also { it.start() }
                    val showTimerCopy = ElapsedTimer().also { it.start() }
                    resumeJob?.cancel()
                    resumeJob = null
                    // Cleared so a second resume without a pause in between does not schedule
                    // another close.
                    wasPaused = false
                    resumeJob = scope.launch {
                        // closeTimer was just restarted, so a resume at time t closes at about t +
                        // closeDelay unless another pause cancels it first.
                        delay(closeDelay - closeTimer.elapsed())
                        ensureActive()
                        val resumeDelayActualElapsed = showTimerCopy.elapsed()
                        withContext(dispatchers.main) {
                            checkMissingDelay(closeTimerCopy, resumeDelayActualElapsed, closeDelay, "close")
                            closeCallback?.invoke()
                        }
                    }
                }
            }
        }
    }

    override fun onActivityPaused(activity: Activity) {
        val active = activityRef?.get()
        if (active != null) {
            if (activity == active) {
                // Cancels the pending detection and close from registration and the pending close
                // from an earlier resume; after this only the next resume can call close.
                pauseJob?.cancel()
                pauseJob = null
                resumeJob?.cancel()
                resumeJob = null
                // Enables the next onActivityResumed for this activity to schedule a close.
                wasPaused = true
                XMediatorLogger.info(logTag) { pauseMessage(activity) }
            }
        }
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}

    private fun isActivityValid(
        activity: Activity
    ): Boolean {
        // With the toggle off, every activity is accepted, even one that is finishing or
        // destroyed.
        if (!XMediatorToggles.fullscreenDetectorValidateActivity)
            return true

        var valid = true
        // Only activities that are a LifecycleOwner must be at least RESUMED; any other activity
        // skips this check.
        if (activity is LifecycleOwner) {
            valid = activity.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
            if (!valid) {
                XMediatorLogger.warning(logTag, {notResumedMessage()})
            }
        }
        // Finishing or destroyed rejects the activity, even when the lifecycle check passed.
        if (activity.isFinishing || activity.isDestroyed) {
            valid = false
        }
        return valid
    }

    /**
     * Pending detection and close jobs are cancelled, and callbacks and the activity reference are
     * cleared, even when not registered or when unregistering throws.
     */
    fun unregister() {
        try {
            if (registered) {
                // Reached through the weak reference; if the activity is gone the removal is
                // skipped, but registered is still cleared, so a later register can start over.
                activityRef?.get()?.application?.unregisterActivityLifecycleCallbacks(this)
                registered = false
                XMediatorLogger.debug(logTag) { unregisteredMessage() }
            }
        } catch (ex: Exception) {
            XMediatorLogger.warning(logTag) { unregisterFailedMessage(ex) }
        }
        pauseJob?.cancel()
        pauseJob = null
        resumeJob?.cancel()
        resumeJob = null
        activityRef = null
        closeCallback = null
        detectionCallback = null
    }

    private fun checkMissingDelay(timer: ElapsedTimer, actualDelay: Long, configuredDelay: Long,
                                  type: String) {
        // Re-read after the switch to main: with configuredDelay 1000, elapsed 2700 gives diff
        // 1700 and a warning, while elapsed 2400 gives diff 1400 and only a debug line.
        val elapsed = timer.elapsed()
        val diff = elapsed - configuredDelay

        if(diff > 1500) // 1.5 sec
            XMediatorLogger.warning(logTag) {
                missingDelayMessage(type, elapsed, configuredDelay, actualDelay)
            }
        else
            XMediatorLogger.debug(logTag) {
                missingDelayActualMessage(type, elapsed, actualDelay)
            }
    }

    private fun notValidMessage() =
            "$tag Activity ${activity::class.java.name} is not in a valid state. Won't start detector."

    private fun registeredMessage() =
            "$tag Registered for ${activity::class.java.name} with close delay $closeDelay and " +
                    "show delay $showDelay"

    private fun unregisteredMessage() =
            "$tag Unregistered"

    private fun resumedMessage(activity: Activity) =
            "$tag onActivityResumed (was paused) for ${activity::class.java.name}"

    private fun unregisterFailedMessage(ex: Exception): String =
            "$tag Failed to unregister: ${ex.message}"

    private fun registerFailedMessage(ex: Exception): String =
            "$tag Failed to register: ${ex.message}"

    private fun notResumedMessage() =
            "$tag Activity is not resumed. Won't start detector."

    private fun pauseMessage(activity: Activity) =
            "$tag onPause for ${activity::class.java.name}"

    private fun missingDelayMessage(type: String, elapsed: Long, configuredDelay: Long, actualDelay: Long) =
            "$tag Missing $type detected after ${elapsed}ms (configured: ${configuredDelay}ms, actually delayed: $actualDelay)"

    private fun missingDelayActualMessage(type: String, elapsed: Long, actualDelay: Long) =
            "$tag Missing $type detected after ${elapsed}ms (actually delayed: $actualDelay)"

}
