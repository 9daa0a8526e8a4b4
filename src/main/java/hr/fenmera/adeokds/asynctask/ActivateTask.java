/*
 * Activates the device off the UI thread and reports the outcome back to ActivationActivity.
 * doInBackground sends the one-time code and the culture string from resources to the cloud
 * service, retrying when the call throws. If the response carries error code 1, it sets up the
 * database and saves the returned parameters inside a DAO transaction. The result is left in
 * mSuccess and mMessage, which onPostExecute passes to activationCallback on the UI thread.
 */
package hr.fenmera.adeokds.asynctask;

import android.os.AsyncTask;
import android.util.Log;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.activity.ActivationActivity;
import hr.fenmera.adeokds.callable.ActivationSaveDataCallable;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.KdsActivateResponse;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.KdsActivationRequest;
import hr.fenmera.adeokds.util.AndroidUtil;
import hr.fenmera.adeokds.util.LoggingUtil;

public class ActivateTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "ActivateTask";

    private boolean mIsDemo;
    private ActivationActivity mActivationActivity;
    private String mOtp;
    private String mDatabaseFileFullPath;
    private boolean mSuccess = false;
    private String mMessage = "";

    public ActivateTask(boolean isDemo, ActivationActivity activity, String otp, String dbFileFullPath) {
        mIsDemo = isDemo;
        mActivationActivity = activity;
        mOtp = otp;
        mDatabaseFileFullPath = dbFileFullPath;
    }

    @Override
    protected Void doInBackground(Void... voids) {

        AdeoKDSApplication app = (AdeoKDSApplication) mActivationActivity.
                getApplicationContext();
        KdsActivateResponse activateResponse = null;
        boolean success = false;
        // At most three attempts are made; only exceptions count as failures. For example, if
        // attempts one to three all throw, retryCount reaches 3, only that last exception is
        // logged, and the loop breaks with activateResponse still null.
        int maxRetries = 3;

        int retryCount = 0;
        while (!success) {
            try {
                activateResponse = app.getCloudService().ActivateKDS(new KdsActivationRequest(mOtp,
                        mActivationActivity.getString(R.string.culture)));
                success = true;
            } catch (Exception e) {
                retryCount++;
                if (retryCount == maxRetries) {
                    LoggingUtil.e(TAG, e.getMessage(), e);
                    break;
                }
            }
        }
        // A call that returns null without throwing still sets success and ends the loop, so it is
        // logged here and then handled below as a connection failure.
        if (activateResponse == null && success) {
            LoggingUtil.e(TAG, new Exception("Activate returned null"));
        }


        if (activateResponse == null) {
            mMessage = app.getString(R.string.msg_alert_connection_failure);
        } else {
            // Only error code 1 leads on to database setup. Any other code shows the server's own
            // error message and leaves mSuccess false.
            if (activateResponse.getErrorCode() == 1) {
                try {
                    app.setupDatabase(mIsDemo);
                    app.getDaoSession().callInTx(new ActivationSaveDataCallable(app, activateResponse));

                    mSuccess = true;
                } catch (Exception e) {
                    Log.e("Aktivacija", "nije uspjela", e);
                    mMessage = app.getString(R.string.msg_act_alert_generic);
                    // If setup or the transactional save throws, the database file at the path
                    // given to the constructor is removed, and mMessage holds the generic
                    // activation alert.
                    AndroidUtil.deleteDbFile(mDatabaseFileFullPath, app);
                    LoggingUtil.e(TAG, e.getMessage(), e);
                }
            } else {
                mMessage = activateResponse.getErrorMessage();
            }
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // Runs on the UI thread after doInBackground. mMessage is still the empty string when
        // activation succeeded.
        mActivationActivity.activationCallback(mSuccess, mMessage);
    }
}
