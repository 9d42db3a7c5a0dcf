package app.anr

import android.app.ActivityManager
import android.content.Context
import android.os.Looper
import android.os.Process
import reports.AnrUtils
import com.facebook.w_2
import com.facebook.internal.instrument.InstrumentData
import safety.AppStateManager
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Detects ANRs.
 */
object AnrDetector {
    /**
     * Compared with each error entry's uid, so only ANRs of this process are reported.
     */
    private val uid = Process.myUid()
    /**
     * One thread runs every poll, so polls never overlap.
     */
    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    /**
     * Stack text of the last reported ANR. An identical stack is not reported again, so one long
     * hang gives one report, not one per poll.
     */
    private var lastReport: String = ""

    /**
     * scheduleWithFixedDelay cancels later runs once a task throws. Catching everything here keeps
     * polling alive; any Exception is dropped, and only other Throwables reach AppStateManager.
     */
    private val pollTask = Runnable {
        if (!AppStateManager.isDisabled(AnrDetector::class.java)) {
            try {
                val context = w_2.l()
                val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                checkProcessErrors(manager)
            } catch (ignored: Exception) {
            } catch (e: Throwable) {
                AppStateManager.handleThrowable(e, AnrDetector::class.java)
            }
        }
    }

    @JvmStatic
    fun checkProcessErrors(manager: ActivityManager?) {
        if (!AppStateManager.isDisabled(AnrDetector::class.java) && manager != null) {
            try {
                // processesInErrorState is null when no process is in an error state.
                manager.processesInErrorState?.forEach { processError ->
                    if (processError.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING &&
                        processError.uid == uid) {
                        val mainThread = Looper.getMainLooper().thread
                        val report = AnrUtils.threadStackString(mainThread)
                        // Reports only a stack not seen before, and only while the main thread is
                        // still blocked at check time.
                        if (report != lastReport && AnrUtils.isMainThreadBlocked(mainThread)) {
                            lastReport = report
                            val instrumentData =
                                InstrumentData.a_2.a(processError.shortMsg, report)
                            instrumentData.g()
                        }
                    }
                }
            } catch (e: Throwable) {
                AppStateManager.handleThrowable(e, AnrDetector::class.java)
            }
        }
    }

    @JvmStatic
    fun start() {
        if (!AppStateManager.isDisabled(AnrDetector::class.java)) {
            try {
                // First poll runs at once, then 500 ms after each poll ends. Each call schedules
                // one more task; the started flag in AnrReportUploader.init limits this to one.
                scheduler.scheduleWithFixedDelay(pollTask,0, 500, TimeUnit.MILLISECONDS)
            } catch (e: Throwable) {
                AppStateManager.handleThrowable(e, AnrDetector::class.java)
            }
        }
    }
}
