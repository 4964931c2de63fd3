package net.quaritor.mobicontrol.ui;

import android.os.AsyncTask;

import net.quaritor.mobicontrol.debugreport.DebugReport;

/**
 * Builds and sends a debug report off the UI thread; the report posts its progress on the bus
 * topic "send.debug.report" (REPORT_SENDING, REPORT_SENT, REPORT_FAILED).
 */
public class DebugReportTask extends AsyncTask<Void, Void, Void> {

    private final String reportId;

    public DebugReportTask(final String reportId) {
        this.reportId = reportId;
    }

    @Override
    protected Void doInBackground(final Void... params) {
        // Runs on the AsyncTask worker thread, so submitReport may block; nothing is handed back
        // to onPostExecute.
        new DebugReport(reportId).submitReport();
        return null;
    }
}
