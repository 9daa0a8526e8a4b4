/*
 * WorkManager entry point that runs the same KdsJobs.doJobs round as the intent service. It
 * reports success whenever doJobs returns, since doJobs logs its failures instead of throwing.
 */
package hr.fenmera.adeokds.intentservice;

import android.content.Context;
import android.util.Log;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import hr.fenmera.adeokds.AdeoKDSApplication;

public class KdsJobsWorker extends Worker {
    private static final String TAG = "PosJobsWorker";

    public KdsJobsWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public Result doWork() {
        Log.d(TAG, "Pozvan worker");
        KdsJobs.doJobs((AdeoKDSApplication)getApplicationContext());
        return Result.success();
    }
}
