/*
 * Reads and writes the app's default SharedPreferences, keyed mostly by ParamKeys. Writers differ
 * in persistence: apply queues the disk write and returns at once, while the Commit variant writes
 * synchronously. The typed getters read numbers stored as strings and parse them, with defaults
 * taken from a literal, a string resource or DisplayNameType.
 */
package hr.fenmera.adeokds.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.model.DisplayNameType;

public class PreferenceUtil {

    public static SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Removes every key in the default preferences file, not only those named in ParamKeys.
     */
    public static void clearAllSharedPreferences(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().clear().apply();
    }

    public static void removeSharedPreference(Context context, String key) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().remove(key).apply();
    }

    public static void setSharedPreferenceValue(Context context, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putString(key, value).apply();
    }

    public static void setSharedPreferenceValueCommit(Context context, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes to disk before returning, so the value is persisted when this call ends,
        // unlike the apply-based setters.
        sharedPreferences.edit().putString(key, value).commit();
    }

    public static void setSharedPreferenceValue(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static String getStringPreference(Context context, String key, String defaultValue) {
        return getSharedPreferences(context).getString(key, defaultValue);
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Returns null when the key was never stored, which tells an unset value apart from a stored
     * false.
     */
    private static Boolean getBooleanPreferenceDefaultNull(Context context, String key) {
        if (!getSharedPreferences(context).contains(key)) {
            return null;
        } else {
            return getSharedPreferences(context).getBoolean(key, false);
        }

    }

    public static int getKdsServerPort(Context context) {
        // The port is stored as a string and parsed; with no entry it is 1, and a stored
        // non-numeric string makes parseInt throw NumberFormatException.
        String kdsPort = getStringPreference(context, ParamKeys.KDS_SERVER_PORT, "1");

        return Integer.parseInt(kdsPort);
    }

    public static int getKdsMaxNumberOfRows(Context context) {
        // The fallback comes from a string resource, which must itself hold an integer for the
        // parse below to succeed; the same holds for the column count.
        String maxRowsToDisplay = getStringPreference(context, ParamKeys.KDS_MAX_NUM_OF_ROWS_TO_DISPLAY
                , context.getResources().getString(R.string.max_num_of_rows_to_display));

        return Integer.parseInt(maxRowsToDisplay);
    }

    public static int getKdsNumberOfColumns(Context context) {
        String numberOfColumnsToDisplays = getStringPreference(context, ParamKeys.KDS_NUM_OF_COLUMNS_TO_DISPLAY
                , context.getResources().getString(R.string.num_of_columns_to_display));

        return Integer.parseInt(numberOfColumnsToDisplays);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getSharedPreferences(context).getBoolean(key, defaultValue);
    }

    public static DisplayNameType getDisplayNameType(Context context) {
        String displayNameType = getStringPreference(context, ParamKeys.DISPLAY_NAME_TYPE
                , String.valueOf(DisplayNameType.FIRST_NAME.value));

        // A stored value that is not an integer falls back to FIRST_NAME's value before the enum
        // lookup.
        return DisplayNameType.getDisplayNameType(NumberUtil.valueOfIntWithDefault(displayNameType, DisplayNameType.FIRST_NAME.value));
    }

}
