/*
 * Small Android helpers: dp-to-pixel conversion, a per-install id kept in shared preferences,
 * database and file checks, guarded dialog dismissal and build version queries.
 */
package hr.fenmera.adeokds.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;

import hr.fenmera.adeokds.BuildConfig;
import hr.fenmera.adeokds.model.SharedPreferencesKeys;

import java.io.File;
import java.util.UUID;

public class AndroidUtil {

    public static final String TAG = "AndroidUtil";

    public static int getPxFromDp(int dp, Context context) {
        // The float is cut toward zero rather than rounded: 3 dp at density 1.5 gives 4.5 px, and
        // the method returns 4.
        return Float.valueOf(getPxFromDpAsFloat(dp, context)).intValue();
    }

    public static float getPxFromDpAsFloat(int dp, Context context) {
        Resources r = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics());
        return px;
    }

    /**
     * Synchronized so that two first calls cannot each create and store a different id.
     */
    public synchronized static String getUniqueId(Context context) {
        SharedPreferences sharedPref = PreferenceUtil.getSharedPreferences(context);
        String UNIQUE_ID = sharedPref.getString(SharedPreferencesKeys.INSTALL_UNIQUE_ID, null);

        if (UNIQUE_ID == null) {
            // A random UUID with the hyphens removed and in upper case, which is 32 characters. It
            // is stored once and returned unchanged by later calls for as long as the preference
            // exists.
            UNIQUE_ID = UUID.randomUUID().toString().replaceAll("-", "").toUpperCase();
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(SharedPreferencesKeys.INSTALL_UNIQUE_ID, UNIQUE_ID);
            editor.commit();
        }
        return UNIQUE_ID;
    }

    public static boolean deleteDbFile(String dbFileName, Context context) {
        // deleteDatabase returns false when there was no such database to delete.
        return context.deleteDatabase(dbFileName);
    }

    public static boolean fileExists(String filePath) {
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * Dismisses the dialog only if it is showing and its Activity is neither finishing nor destroyed.
     *
     * @param dialog dialog to dismiss
     */
    public static void dismissWithCheck(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // The cast assumes the dialog's context is a ContextWrapper. When the base context is
            // not an Activity, the dialog is dismissed without the lifecycle check.
            ContextWrapper wrapper = (ContextWrapper) dialog.getContext();
            Context baseContext = wrapper.getBaseContext();
            if (baseContext instanceof Activity) {
                Activity activity = (Activity) baseContext;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dismissWithTryCatch(dialog);
                }
            } else {
                dismissWithTryCatch(dialog);
            }
        }
    }

    public static boolean isApiLowerThen24() {
        // VERSION_CODES.N is API level 24.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N;
    }

    private static void dismissWithTryCatch(Dialog dialog) {
        try {
            dialog.dismiss();
        } catch (IllegalArgumentException ex) {
            Log.e(TAG, "dismiss failed", ex);
        } catch (Exception ex) {
            Log.e(TAG, "dismiss failed", ex);
        }
    }

    public static int getPosVersion() {
        // Returns this app's own version code from BuildConfig.
        return BuildConfig.VERSION_CODE;
    }
}
