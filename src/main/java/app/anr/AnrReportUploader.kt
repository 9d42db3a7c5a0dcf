package app.anr

import com.facebook.internal.instrument.InstrumentUtility
import com.facebook.GraphResponse
import com.facebook.FacebookSdk
import com.facebook.internal.Utility
import com.facebook.internal.instrument.InstrumentData
import com.facebook.internal.instrument.crashshield.CrashShieldHandler
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException

object AnrReportUploader {
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun init() {
        if (CrashShieldHandler.isObjectCrashing(AnrReportUploader::class.java)) return
        try {
            // getAndSet lets the body run at most once per process. A disabled check returns
            // before the flag is set, so a later call can still start.
            if (started.getAndSet(true)) return

            // Stored reports are sent before detection starts. When FacebookSdk.getAutoLogAppEventsEnabled() is false, only
            // detection starts.
            if (FacebookSdk.getAutoLogAppEventsEnabled()) {
                uploadReports()
            }
            AnrDetector.start()
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    fun uploadReports() {
        if (CrashShieldHandler.isObjectCrashing(AnrReportUploader::class.java)) return
        try {
            // When Utility.isDataProcessingRestricted is true, nothing is read or sent.
            if (Utility.isDataProcessingRestricted) {
                return
            }
            val reportFiles = InstrumentUtility.listAnrReportFiles()
            // Drops reports whose isValid() is false and orders the rest with compareTo(). The order decides
            // which five are sent.
            val reports = reportFiles.map { InstrumentData.Builder.load(it) }.filter { it.isValid }.sortedWith(Comparator { o1, o2 -> compareReports(o1, o2) })

            val reportArray = JSONArray()
            // At most five reports per request; with 8 valid reports, reports[0] to reports[4] are
            // sent.
            for (i in 0 until minOf(reports.size, 5)) {
                reportArray.put(reports[i])
            }
            InstrumentUtility.sendReports("anr_reports", reportArray) { onUploadResponse(reports.take(5), it) }
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, AnrReportUploader::class.java)
        }
    }

    private fun compareReports(o1: InstrumentData, o2: InstrumentData): Int {
        // Returns 0 when disabled or when compareTo() throws, so the sort still completes.
        if (CrashShieldHandler.isObjectCrashing(AnrReportUploader::class.java)) return 0
        try {
            return o1.compareTo(o2)
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, AnrReportUploader::class.java)
        }

        return 0
    }

    private fun onUploadResponse(reports: List<InstrumentData>, response: GraphResponse) {
        if (CrashShieldHandler.isObjectCrashing(AnrReportUploader::class.java)) return
        try {
            try {
                // clear() runs on the reports only when error is null and the body has success true. A
                // missing "success" key throws JSONException, which is dropped, so no report
                // changes.
                if (response.error == null) {
                    val jsonObject = response.getJSONObject()
                    if (jsonObject != null && jsonObject.getBoolean("success")) {
                        for (report in reports) {
                            report.clear()
                        }
                    }
                }
            } catch (ignored: JSONException) {
            }
        } catch (e: Throwable) {
            CrashShieldHandler.handleThrowable(e, AnrReportUploader::class.java)
        }
    }
}
