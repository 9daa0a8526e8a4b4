/*
 * Crash handler that tags a Crashlytics report with this device's KDS identity and the current
 * time, then passes the crash on to the handler that was in place before it.
 */
package hr.fenmera.adeokds.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hr.fenmera.adeokds.AdeoKDSApplication;

public class AdeoKDSUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final AdeoKDSApplication app;
    private final Thread.UncaughtExceptionHandler mDefaultUEH;

    public AdeoKDSUncaughtExceptionHandler(AdeoKDSApplication application, Thread.UncaughtExceptionHandler defaultUEH){
        this.app = application;
        this.mDefaultUEH = defaultUEH;
    }

    @Override
    public void uncaughtException(final Thread t, final Throwable e) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        // Keys are set only when the application and its data exist and the value is non-empty. On
        // a main KDS the name key reads "MAIN", because that is what getKdsName returns there.
        if (app != null && app.getBasicData() != null) {
            if (StringUtils.isNotEmpty(app.getBasicData().getKdsIntegrationId())) {
                crashlytics.setCustomKey("KDS integration id", app.getBasicData().getKdsIntegrationId());
            }
            if (StringUtils.isNotEmpty(app.getBasicData().getKdsName())) {
                crashlytics.setCustomKey("KDS name", app.getBasicData().getKdsName());
            }
            if (StringUtils.isNotEmpty(app.getBasicData().getKdsTypeCode())) {
                crashlytics.setCustomKey("KDS type code", app.getBasicData().getKdsTypeCode());
            }
        }

        crashlytics.setCustomKey("Time", DateTimeUtil.getCurrentDateTime().toString());

        // Delegating last lets the earlier handler do its usual crash handling once the keys are
        // recorded.
        mDefaultUEH.uncaughtException(t, e);
    }
}
