/*
 * Watches for this app becoming unresponsive and saves a report when it does. start() schedules
 * pollTask on one background thread. Each run gets the ActivityManager and passes it to
 * checkProcessErrors. That method looks for a NOT_RESPONDING entry with this app's uid, takes the
 * main thread's stack and saves it as InstrumentData. lastReport carries state between runs. Each
 * entry point first asks CrashShieldHandler whether this object is marked as crashing, and does
 * nothing if it is.
 */
package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.FacebookSdk
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Detects ANRs.
 */
object AnrDetector {
    /**
     * Error entries are matched against this uid, so entries with any other uid are skipped.
     */
    private val uid = Process.myUid()
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Holds the last saved stack. A hang whose main-thread stack stays the same from poll to poll
     * is therefore saved only once.
     */
    private var lastReport: String? = ""

    /**
     * scheduleWithFixedDelay cancels later runs once a task throws. Catching everything here keeps
     * polling alive; any Exception is dropped, and only other Throwables reach CrashShieldHandler.
     */
    private val pollTask = Runnable {
        if (!CrashShieldHandler.isObjectCrashing(AnrDetector::class.java)) {
            try {
                val context = FacebookSdk.getApplicationContext()
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                checkProcessErrors(manager)
            } catch (ignored: Exception) {
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, AnrDetector::class.java)
            }
        }
    }

    @JvmStatic
    fun checkProcessErrors(manager: ActivityManager?) {
        if (!CrashShieldHandler.isObjectCrashing(AnrDetector::class.java) && manager != null) {
            try {
                // processesInErrorState returns null when no process is in an error state, and the
                // safe call turns that into a no-op.
                manager.processesInErrorState?.forEach { processError ->
                    if (processError.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING &&
                        processError.uid == uid) {
                        val mainThread = Looper.getMainLooper().thread
                        val report = InstrumentUtility.getStackTrace(mainThread)
                        // Reports only a stack not seen before, and only while the main thread is
                        // running Facebook SDK code (a com.facebook frame on its stack).
                        if (report != lastReport && InstrumentUtility.isSDKRelatedThread(mainThread)) {
                            lastReport = report
                            val instrumentData =
                                InstrumentData.Builder.build(processError.shortMsg, report)
                            instrumentData.save()
                        }
                    }
                }
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, AnrDetector::class.java)
            }
        }
    }

    @JvmStatic
    fun start() {
        if (!CrashShieldHandler.isObjectCrashing(AnrDetector::class.java)) {
            try {
                // The first run is immediate, and each later run starts 500 ms after the previous
                // one ends. A run taking 100 ms gives starts at 0, 600 and 1200 ms, and runs never
                // overlap.
                scheduler.scheduleWithFixedDelay(pollTask,0, 500, TimeUnit.MILLISECONDS)
            } catch (e: Throwable) {
                CrashShieldHandler.handleThrowable(e, AnrDetector::class.java)
            }
        }
    }
}
