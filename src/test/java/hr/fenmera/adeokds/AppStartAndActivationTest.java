/*
 * Robolectric tests of what the application does at start and of how ActivationActivity activates
 * the device with a one-time code. The activation tests start the Python cloud stub on port 8090
 * as a child process and drive the OTP dialog through the screen controller. tearDown ends both
 * the screen and the stub, so the port is free for the next test. The WorkManager test clears
 * WorkManager's static instance before and after itself, so work does not leak between tests.
 */
package hr.fenmera.adeokds;

import static hr.fenmera.adeokds.KdsTestSupport.app;
import static hr.fenmera.adeokds.KdsTestSupport.startStub;
import static hr.fenmera.adeokds.KdsTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import hr.fenmera.adeokds.activity.ActivationActivity;
import hr.fenmera.adeokds.activity.MainActivity;
import hr.fenmera.adeokds.dialog.MessageDialogFragmentOk;
import hr.fenmera.adeokds.manager.IKdsManager;
import hr.fenmera.adeokds.util.PreferenceUtil;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app's start, and activation with a one-time code against the cloud stub. */
@RunWith(RobolectricTestRunner.class)
public class AppStartAndActivationTest {

    /**
     * Set only by the tests that need the stub; it stays null otherwise, and tearDown then skips
     * it.
     */
    private Process cloud;
    private ActivityController<ActivationActivity> screen;

    @After
    public void tearDown() throws InterruptedException {
        if (screen != null) {
            // Runs the activity through the rest of its lifecycle so it does not outlive the test.
            screen.pause().stop().destroy();
        }
        if (cloud != null) {
            cloud.destroy();
            // Waits for the process to exit so port 8090 is released; otherwise the next startStub
            // would have to wait for the busy port.
            cloud.waitFor();
        }
    }

    @Test
    public void startKeepsDeviceIdAndQueueAndSchedulesKdsJobsAfterOneMinute() throws Exception {
        AdeoKDSApplication app = app();
        // The install id and the request queue already exist at start, while the KDS manager needs
        // the database that only activation creates.
        assertNotNull(PreferenceUtil.getStringPreference(app, "install_unique_id", null));
        assertNotNull(app.getRequestQueue());
        assertNull("no database before activation", app.getKdsManager());

        // As androidx.startup does on a device; the previous test's WorkManager is dropped first.
        WorkManagerImpl.setDelegate(null);
        // WorkManager keeps its default instance in this private static field. Clearing it by
        // reflection lets initialize run again, since WorkManager refuses to be initialized twice.
        Field instance = WorkManagerImpl.class.getDeclaredField("sDefaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        WorkManager.initialize(app, new Configuration.Builder().build());
        WorkManager workManager = WorkManager.getInstance(app);
        try {
            // After 59 s of main-looper time the app's delayed scheduling has not fired yet, so no
            // KDS_JOBS_WORK exists.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
            assertTrue(workManager.getWorkInfosForUniqueWork("KDS_JOBS_WORK").get().isEmpty());
            // One more second reaches the 60 s mark, at which the unique work is enqueued with the
            // KDS_JOBS_WORKER tag.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            List<WorkInfo> work = workManager.getWorkInfosForUniqueWork("KDS_JOBS_WORK").get();
            assertEquals(1, work.size());
            assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());
            assertTrue(work.get(0).getTags().contains("KDS_JOBS_WORKER"));
        } finally { // the worker would run in a later test, on this test's app
            // getResult().get() blocks until the cancel has been applied, and only then is the
            // static instance cleared.
            workManager.cancelAllWork().getResult().get();
            WorkManagerImpl.setDelegate(null);
            instance.set(null, null);
        }
    }

    @Test
    public void activatedDeviceOpensDatabaseAndManagersOnStart() throws Exception {
        // Activates a kitchen display, so a database and a manager already exist before the
        // restart below.
        AdeoKDSApplication app = KdsTestSupport.activate(false, true);
        String deviceId = PreferenceUtil.getStringPreference(app, "install_unique_id", null);
        IKdsManager before = app.getKdsManager();

        app.onCreate(); // the device's next start

        // A restart builds a new manager instead of reusing the old one, while the name and the
        // install id survive from storage.
        assertNotSame(before, app.getKdsManager());
        assertNotNull(app.getKdsManager());
        assertEquals("Kitchen", app.getBasicData().getKdsName());
        assertEquals(deviceId, PreferenceUtil.getStringPreference(app, "install_unique_id", null));
    }

    @Test
    public void codeActivatesDeviceAndOpensMainScreen() throws Exception {
        cloud = startStub("cloud/cloud_server.py", 8090);
        AlertDialog otp = openOtpDialog();
        // The dialog's custom view is the code field.
        EditText code = (EditText) shadowOf(otp).getView();
        Button activate = otp.getButton(AlertDialog.BUTTON_POSITIVE);
        // The button stays disabled at 8 and at 10 characters and turns on only at 9, so exactly
        // nine are accepted here.
        assertFalse(activate.isEnabled());
        code.setText("98765432");
        assertFalse(activate.isEnabled());
        code.setText("9876543210");
        assertFalse(activate.isEnabled());
        code.setText("987654321");
        assertTrue(activate.isEnabled());

        activate.performClick();
        ActivationActivity activity = screen.get();
        // Activation answers on another thread; waitFor keeps pumping the main looper until the
        // activity finishes.
        waitFor(activity::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        AdeoKDSApplication app = app();
        // Success shows in four places: the production database file, the activated flag, the
        // parameters the stub hands out, and a KDS manager.
        assertTrue(app.getDatabasePath(app.getString(R.string.app_production_db_file_name)).exists());
        assertTrue(app.isActivated());
        assertEquals("kds-kitchen-0001", app.getParamManager().getStringParam("kds_integration_id"));
        assertEquals("kds-type-kitchen", app.getBasicData().getKdsTypeIntegrationId());
        assertNotNull(app.getKdsManager());
    }

    @Test
    public void unknownCodeShowsTheCloudsMessageAndActivatesNothing() throws Exception {
        cloud = startStub("cloud/cloud_server.py", 8090);
        // The stub rejects this code, and the screen shows the stub's message text unchanged while
        // staying open.
        assertEquals("Activation code 111111111 is not valid.", activateWith("111111111"));
        assertFalse(app().isActivated());
        assertFalse(screen.get().isFinishing());
    }

    @Test
    public void failingCloudIsTriedThreeTimesThenConnectionFailureIsShown() throws Exception {
        // The stub is told to expect a different password, so every activation call gets 401.
        cloud = startStub("cloud/cloud_server.py", 8090, "--password", "not-the-apps");
        assertEquals(app().getString(R.string.msg_alert_connection_failure), activateWith("123456789"));
        // startStub sends the stub's output to this log, one line per request, so counting the 401
        // lines for /ActivateKDS counts the attempts.
        long tries = Files.readAllLines(Paths.get("target/stub-8090.log")).stream()
                .filter(line -> line.contains("401 POST /ActivateKDS")).count();
        // After three attempts the screen shows the app's own connection-failure text instead of
        // any text from the stub.
        assertEquals(3, tries);
        assertFalse(app().isActivated());
    }

    private AlertDialog openOtpDialog() {
        // setup() takes the activity through create, start, resume and visible.
        screen = Robolectric.buildActivity(ActivationActivity.class).setup();
        screen.get().findViewById(R.id.buttonActivate).performClick();
        // buttonActivate opens the OTP dialog, which is then the latest AlertDialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Activates with the code and returns the message the screen shows. */
    private String activateWith(String code) throws Exception {
        AlertDialog otp = openOtpDialog();
        ((EditText) shadowOf(otp).getView()).setText(code);
        otp.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The message fragment appears once activation has an answer, success or failure; its
        // AlertDialog is then the latest one.
        waitFor(() -> screen.get().getSupportFragmentManager().findFragmentByTag(MessageDialogFragmentOk.TAG) != null);
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }
}
