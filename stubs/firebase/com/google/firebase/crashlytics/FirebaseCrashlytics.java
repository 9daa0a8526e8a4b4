// Stand-in for the hosted Crashlytics service, not the real SDK: it only writes to android.util.Log.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {

    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCustomKey(String key, String value) {
        Log.i(TAG, "setCustomKey " + key + "=" + value);
    }

    public void setUserId(String identifier) {
        Log.i(TAG, "setUserId " + identifier);
    }

    public void log(String message) {
        Log.i(TAG, "log " + message);
    }

    /**
     * Only logs, while the real SDK saves a non-fatal report for upload.
     */
    public void recordException(Throwable throwable) {
        Log.e(TAG, "recordException " + throwable, throwable);
    }
}
