package app.anr

import reports.AnrUtils
import com.facebook.C_2
import com.facebook.w_2
import com.facebook.internal.d_2
import com.facebook.internal.instrument.InstrumentData
import safety.AppStateManager
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONException

object AnrReportUploader {
    private val started = AtomicBoolean(false)

    @JvmStatic
    @Synchronized
    fun init() {
        if (AppStateManager.isDisabled(AnrReportUploader::class.java)) return
        try {
            // getAndSet lets the body run at most once per process. A disabled check returns
            // before the flag is set, so a later call can still start.
            if (started.getAndSet(true)) return

            // Stored reports are sent before detection starts. When w_2.p() is false, only
            // detection starts.
            if (w_2.p()) {
                uploadReports()
            }
            AnrDetector.start()
        } catch (e: Throwable) {
            AppStateManager.handleThrowable(e, AnrReportUploader::class.java)
        }
    }

    @JvmStatic
    fun uploadReports() {
        if (AppStateManager.isDisabled(AnrReportUploader::class.java)) return
        try {
            // When d_2.a0() is true, nothing is read or sent.
            if (d_2.a0()) {
                return
            }
            val reportFiles = AnrUtils.listReportFiles()
            // Drops reports whose f() is false and orders the rest with b(). The order decides
            // which five are sent.
            val reports = reportFiles.map { InstrumentData.a_2.d(it) }.filter { it.f() }.sortedWith(Comparator { o1, o2 -> compareReports(o1, o2) })

            val reportArray = JSONArray()
            // At most five reports per request; with 8 valid reports, reports[0] to reports[4] are
            // sent.
            for (i in 0 until minOf(reports.size, 5)) {
                reportArray.put(reports[i])
            }
            AnrUtils.sendRequest("anr_reports", reportArray) { onUploadResponse(reports, it) }
        } catch (e: Throwable) {
            AppStateManager.handleThrowable(e, AnrReportUploader::class.java)
        }
    }

    private fun compareReports(o1: InstrumentData, o2: InstrumentData): Int {
        // Returns 0 when disabled or when b() throws, so the sort still completes.
        if (AppStateManager.isDisabled(AnrReportUploader::class.java)) return 0
        try {
            return o1.b(o2)
        } catch (e: Throwable) {
            AppStateManager.handleThrowable(e, AnrReportUploader::class.java)
        }

        return 0
    }

    private fun onUploadResponse(reports: List<InstrumentData>, response: C_2) {
        if (AppStateManager.isDisabled(AnrReportUploader::class.java)) return
        try {
            try {
                // a() runs on the reports only when b() is null and the body has success true. A
                // missing "success" key throws JSONException, which is dropped, so no report
                // changes.
                if (response.b() == null) {
                    val jsonObject = response.d()
                    if (jsonObject != null && jsonObject.getBoolean("success")) {
                        for (report in reports) {
                            report.a()
                        }
                    }
                }
            } catch (ignored: JSONException) {
            }
        } catch (e: Throwable) {
            AppStateManager.handleThrowable(e, AnrReportUploader::class.java)
        }
    }
}
