/*
 * Has the same fields and TAG value as ActivateTask, but both of its steps are empty, so running
 * it never calls back into the activity. It declares no constructor, so every field keeps its
 * initial value.
 */
package hr.fenmera.adeokds.asynctask;

import android.os.AsyncTask;

import hr.fenmera.adeokds.activity.ActivationActivity;

public class DummyActivateTask extends AsyncTask<Void, Void, Void> {

    public static final String TAG = "ActivateTask";

    private boolean mIsDemo;
    private ActivationActivity mActivationActivity;
    private String mOtp;
    private String mDatabaseFileFullPath;
    private boolean mSuccess = false;
    private String mMessage = "";


    @Override
    protected Void doInBackground(Void... voids) {
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
    }
}
