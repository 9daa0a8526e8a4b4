/*
 * Startup helpers. One turns on Firebase and a crash handler outside dev builds; the other seeds
 * or wipes the shared preferences that PreferenceUtil reads.
 */
package hr.fenmera.adeokds.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.manager.IParamManager;
import hr.fenmera.adeokds.model.DisplayNameType;

public class AdeoKDSApplicationHelper {


    public static void initFirebaseLogging(AdeoKDSApplication application) {
        boolean isDev = application.getResources().getBoolean(R.bool.is_dev);

        // Dev builds, marked by the is_dev boolean resource, skip both the Firebase setup and the
        // crash handler.
        if (!isDev) {
            FirebaseApp.initializeApp(application);

            // Setup handler for uncaught exceptions.
            Thread.setDefaultUncaughtExceptionHandler(new AdeoKDSUncaughtExceptionHandler(application, Thread.getDefaultUncaughtExceptionHandler()));
        }
    }

    public static void initPreferences(boolean reInit, Context context, IParamManager manager) {

        SharedPreferences sharedPref = PreferenceUtil.getSharedPreferences(context);

        // Each default is written only when its key is missing, so values the user changed survive
        // a restart. All of them are stored as strings; the display name type is stored as the
        // number of FIRST_NAME.
        if (!reInit) {
            if (!sharedPref.contains(ParamKeys.KDS_SERVER_PORT)) {
                sharedPref.edit().putString(ParamKeys.KDS_SERVER_PORT, context.getResources().getString(R.string.server_port)).commit();
            }
            if (!sharedPref.contains(ParamKeys.KDS_NUM_OF_COLUMNS_TO_DISPLAY)) {
                sharedPref.edit().putString(ParamKeys.KDS_NUM_OF_COLUMNS_TO_DISPLAY, context.getResources().getString(R.string.num_of_columns_to_display)).commit();
            }
            if (!sharedPref.contains(ParamKeys.KDS_MAX_NUM_OF_ROWS_TO_DISPLAY)) {
                sharedPref.edit().putString(ParamKeys.KDS_MAX_NUM_OF_ROWS_TO_DISPLAY, context.getResources().getString(R.string.max_num_of_rows_to_display)).commit();
            }
            if (!sharedPref.contains(ParamKeys.DISPLAY_NAME_TYPE)) {
                sharedPref.edit().putString(ParamKeys.DISPLAY_NAME_TYPE, String.valueOf(DisplayNameType.FIRST_NAME.value)).commit();
            }
        } else {
            // reInit wipes every key in these preferences, not just the four above, and writes no
            // defaults back, so a later call with reInit false is needed to refill them.
            sharedPref.edit().clear().commit();
        }
    }

}
