/*
 * Shared string constants: bundle keys passed between screens, two-letter country codes, and the
 * tag and unique name used for the background jobs worker.
 */
package hr.fenmera.adeokds.util;

public class Constants {

    public static final String BUNDLE_KEY_IS_ACTIVATION_CALLING_ACTIVITY = "IS_ACTIVATION_CALLING_ACTIVITY";

    public static final String BUNDLE_KEY_START_DEMO_LOGIN = "START_DEMO_LOGIN";

    public static final String AL = "AL";
    public static final String CZ = "CZ";
    public static final String HR = "HR";
    public static final String ME = "ME";
    public static final String RS = "RS";
    public static final String SI = "SI";


    public static final String POS_JOBS_WORKER_TAG = "KDS_JOBS_WORKER";
    public static final String POS_JOBS_UNIQUE_WORK_NAME = "KDS_JOBS_WORK";
}
