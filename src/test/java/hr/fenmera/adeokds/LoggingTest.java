/*
 * Checks what LoggingUtil, and the handler installed by
 * AdeoKDSApplicationHelper.initFirebaseLogging, write under the Crashlytics log tag. Each test
 * starts from an activated kitchen display with a cleared ShadowLog. It reads back the messages
 * under that tag as plain strings such as "setCustomKey TAG=Orders".
 */
package hr.fenmera.adeokds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hr.fenmera.adeokds.util.AdeoKDSApplicationHelper;
import hr.fenmera.adeokds.util.LoggingUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Crash reports through LoggingUtil and the uncaught-exception handler, to the Firebase stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    private AdeoKDSApplication app;

    @Before
    public void kitchenKds() throws Exception {
        app = KdsTestSupport.activate(false, true);
        // activate may itself log, so clearing here keeps only the lines each test causes.
        ShadowLog.clear();
    }

    private static List<String> crashlytics() {
        // Each recorded call shows up as its method name followed by its arguments, so the tests
        // compare whole strings.
        return ShadowLog.getLogsForTag("Crashlytics").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    @Test
    public void anErrorReportCarriesTheDisplayTagMessageAndException() {
        LoggingUtil.e("Orders", "saving failed", new IllegalStateException("disk full"));
        // containsAll ignores order and extra lines; the display keys come from the parameters
        // that activate stored.
        assertTrue(crashlytics().containsAll(List.of("setCustomKey KDS integration id=kds-kitchen-0001",
                "setCustomKey KDS name=Kitchen", "setCustomKey KDS type code=T", "setCustomKey TAG=Orders",
                "setUserId kds-kitchen-0001", "log saving failed",
                "recordException java.lang.IllegalStateException: disk full")));
    }

    @Test
    public void aReportWithoutMessageOrTagClearsTheEarlierOnes() {
        LoggingUtil.e("Orders", "first", new IllegalStateException("first"));
        ShadowLog.clear();
        // With no message and no tag, TAG and the log line are still written, empty, so the
        // earlier "Orders" and "first" values do not linger.
        LoggingUtil.e(null, new IllegalStateException());
        assertTrue(crashlytics().containsAll(List.of("setCustomKey TAG=", "log ")));
    }

    @Test
    public void anUncaughtCrashIsTaggedWithTheDisplayAndPassedOn() throws Exception {
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        List<Throwable> passedOn = new CopyOnWriteArrayList<>();
        // This recording handler becomes the earlier default, so the test can see
        // initFirebaseLogging pass the crash on to it.
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.add(throwable));
        try {
            AdeoKDSApplicationHelper.initFirebaseLogging(app); // as the app's start does
            Thread crashing = new Thread(() -> {
                throw new IllegalStateException("crash");
            });
            crashing.start();
            // join makes sure the uncaught-exception handling has finished before the assertions
            // run.
            crashing.join();
            assertEquals("crash", passedOn.get(0).getMessage());
            assertTrue(crashlytics().containsAll(List.of("setCustomKey KDS integration id=kds-kitchen-0001",
                    "setCustomKey KDS name=Kitchen", "setCustomKey KDS type code=T")));
        } finally {
            // Restores the JVM-wide default so later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
