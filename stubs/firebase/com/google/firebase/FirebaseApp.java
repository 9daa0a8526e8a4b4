// Stand-in for the hosted Firebase service, not the real SDK: it only writes to android.util.Log.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {

    private static final String TAG = "FirebaseApp";

    /**
     * Returns nothing here, while the real SDK returns a FirebaseApp.
     */
    public static void initializeApp(Context context) {
        Log.i(TAG, "initializeApp " + (context == null ? "null" : context.getPackageName()));
    }
}
