/*
 * Runs one round of background work: when the application is activated it syncs cloud data and, if
 * a resource flag allows, deletes old orders; then it always checks for an application update and
 * finally fires the sync-finished event. Each step catches and logs its own failure so that later
 * steps still run.
 */
package hr.fenmera.adeokds.intentservice;

import android.util.Pair;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.events.EventFireHelper;
import hr.fenmera.adeokds.util.LoggingUtil;

public class KdsJobs {
    private static final String TAG = "KdsJobs";

    /**
     * Synchronized on the class, so rounds started by the intent service and by the worker in this
     * process never overlap.
     */
    public static synchronized void doJobs(AdeoKDSApplication kdsApplication)
    {
        if(kdsApplication.isActivated())
        {
            // first Sync basic data
            try {
                KdsJobsHelper.doSynchronizationJob(kdsApplication.getCloudSyncService());
            } catch (Exception ex) {
                LoggingUtil.e(TAG, ex.getMessage(), ex);
            }

            // Delete old receipts
            boolean deleteOldReceipts = kdsApplication.getResources().getBoolean(R.bool.auto_delete_receipts);
            if (deleteOldReceipts) {
                try {
                    KdsJobsHelper.doOldReceiptsDeleteJob(kdsApplication);
                } catch (Exception ex) {
                    LoggingUtil.e(TAG, ex.getMessage(), ex);
                }
            }
        }

        // Auto update job
        try {
            Pair<Boolean, String> res = KdsJobsHelper.doAutoUpdateJob(kdsApplication);
            if (res.first != null && res.first) {
                EventFireHelper.fireAutoUpdateFinishedEvent(res.second);
            }
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }
        EventFireHelper.fireSyncFinishedEvent();
    }
}
