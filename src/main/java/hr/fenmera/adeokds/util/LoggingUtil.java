/*
 * Sends errors to Firebase Crashlytics and one event to Firebase Analytics. Static KDS identity
 * fields, filled by setBasicData, are attached as custom keys to each error, along with the tag,
 * the current time and an optional caller key, before the message is logged and the throwable
 * recorded. The two shorter e overloads fall through to the five-argument one. Identity fields
 * that are still null are not set on that call, so errors logged before setBasicData carry no KDS
 * keys from this class.
 */
package hr.fenmera.adeokds.util;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hr.fenmera.adeokds.AdeoKDSApplication;

import java.util.HashMap;
import java.util.Map;

public class LoggingUtil {

    private static final String FB_CSTM_KEY_TAG = "TAG";
    private static final String FB_CSTM_KEY_TIME = "Time";
    private static final String FB_CSTM_KEY_DEVICE_ID = "DeviceId";
    private static final String FB_CSTM_KEY_KDS_INTEGRATION_ID = "KDS integration id";
    private static final String FB_CSTM_KEY_KDS_NAME = "KDS name";
    private static final String FB_CSTM_KEY_KDS_TYPE_CODE = "KDS type code";


    /**
     * Static state shared by every logging call; setBasicData must run first for the KDS keys and
     * the user id to be set.
     */
    private static String deviceId;
    private static String kdsGuid;
    private static String kdsName;
    private static String kdsTypeCode;

    public static void setDeviceId(String deviceId) {
        LoggingUtil.deviceId = deviceId;
    }

    public static void setBasicData(BasicData basicData){
        // basicData must not be null; any field it returns as null stays unset in later reports.
        kdsGuid = basicData.getKdsIntegrationId();
        kdsName = basicData.getKdsName();
        kdsTypeCode = basicData.getKdsTypeCode();

    }

    public static void e(String tag, Throwable throwable) {
        // Uses the throwable's own message as the log text, or an empty string when the throwable
        // is null or its message is null or empty.
        e(tag, throwable != null && StringUtils.isNotEmpty(throwable.getMessage()) ? throwable.getMessage() : "", throwable);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        e(tag, msg, throwable, null, null);
    }

    public static void e(String tag, String msg, Throwable throwable, String customKey, String customValue) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // Each identity key is set only when its value is non-null, so a report may carry none,
        // some or all of them.
        if (kdsGuid != null) {
            crashlytics.setCustomKey(FB_CSTM_KEY_KDS_INTEGRATION_ID, kdsGuid);
        }

        if (kdsName != null) {
            crashlytics.setCustomKey(FB_CSTM_KEY_KDS_NAME, kdsName);
        }

        if (kdsTypeCode != null) {
            crashlytics.setCustomKey(FB_CSTM_KEY_KDS_TYPE_CODE, kdsTypeCode);
        }

        // A null or empty tag still sets the key, as an empty string.
        if (StringUtils.isNotEmpty(tag)) {
            crashlytics.setCustomKey(FB_CSTM_KEY_TAG, tag);
        } else {
            crashlytics.setCustomKey(FB_CSTM_KEY_TAG, "");
        }


        // Date.toString of the current moment, rendered in the default time zone.
        crashlytics.setCustomKey(FB_CSTM_KEY_TIME, DateTimeUtil.getCurrentDateTime().toString());

        // A null or blank key is skipped; otherwise the key is first set to empty and overwritten
        // only by a non-empty value, so the key appears even when no value is given.
        if (StringUtils.isNotEmptyTrimed(customKey)) {
            crashlytics.setCustomKey(customKey, "");
            if (StringUtils.isNotEmpty(customValue)) {
                crashlytics.setCustomKey(customKey, customValue);
            }
        }

        // The integration id also serves as the Crashlytics user id, but only when it is
        // non-empty.
        if (StringUtils.isNotEmpty(kdsGuid)) {
            crashlytics.setUserId(kdsGuid);
        }

        // A null message becomes an empty string before being handed to crashlytics.log.
        if (msg == null) {
            msg ="";
        }

        crashlytics.log(msg);

        crashlytics.recordException(throwable);
    }


    public static void logAutoUpdateAcceptedAnalyticsEvent(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        String kdsIntegrationId = "";
        // Any failure reading the id from the application, such as a different application class
        // or missing basic data, is swallowed and leaves the empty string.
        try {
            kdsIntegrationId = ((AdeoKDSApplication) context.getApplicationContext()).getBasicData().getKdsIntegrationId();
        } catch (Exception ex) {
        }

        Map<String, String> params = new HashMap<>();
        params.put(FB_CSTM_KEY_KDS_INTEGRATION_ID, kdsIntegrationId);
        logCustomEvent(mFirebaseAnalytics, "AutoUpdateAccepted", params, null);
    }


    private static void logCustomEvent(FirebaseAnalytics mFirebaseAnalytics, String eventName, Map<String, String> params, Map<String, Number> paramsNumber) {
        Bundle bundle = new Bundle();
        if (params != null) {
            for (String key : params.keySet()) {
                // Entries with a null key or null value are skipped; only string parameters go
                // into the bundle.
                if (key != null && params.get(key) != null) {
                    bundle.putString(key, params.get(key));
                }
            }
        }

        mFirebaseAnalytics.logEvent(eventName, bundle);
    }

}
