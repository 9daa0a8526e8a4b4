/*
 * Runs the shared background job round, KdsJobs.doJobs, whenever an intent reaches this
 * IntentService; the intent's contents are ignored and the work runs on the service's worker
 * thread.
 */
package hr.fenmera.adeokds.intentservice;

import android.app.IntentService;
import android.content.Intent;

import hr.fenmera.adeokds.AdeoKDSApplication;

/**
 * Service for executing background jobs.
 */
public class KdsJobIntentService extends IntentService {
    private static final String TAG = "KdsJobIntentService";

    public KdsJobIntentService() {
        super("KdsJobIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        KdsJobs.doJobs((AdeoKDSApplication)getApplicationContext());
    }
}
