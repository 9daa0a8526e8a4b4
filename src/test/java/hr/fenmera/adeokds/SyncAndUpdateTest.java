/*
 * Drives the KDS jobs against a cloud stub process on port 8090 that reads a registry copied into
 * a temporary folder, then checks what the app did: parameters taken over, the sync recorded by
 * the stub, the update downloaded and offered for install, old orders pruned, and updates refused
 * when the download is cut off or fails its hash check. Each test edits the parsed registry in
 * memory and writes it back with saveRegistry before the jobs run, so the stub serves the changed
 * copy. Results come back on the default EventBus through the Events subscriber. It is registered
 * in setup and unregistered in teardown, and it counts down on a finished sync and collects the
 * paths of finished updates.
 */
package hr.fenmera.adeokds;

import static hr.fenmera.adeokds.KdsTestSupport.MAIN_TYPE;
import static hr.fenmera.adeokds.KdsTestSupport.order;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Pair;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import hr.fenmera.adeokds.activity.MainActivity;
import hr.fenmera.adeokds.activity.SettingsActivity;
import hr.fenmera.adeokds.dao.filter.OrderEntityFilter;
import hr.fenmera.adeokds.dao.filter.ParameterFilter;
import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.repository.IOrderRepository;
import hr.fenmera.adeokds.dialog.dialogfragment.AutoUpdateDialogFragment;
import hr.fenmera.adeokds.events.AutoUpdateFinishedEvent;
import hr.fenmera.adeokds.events.SyncFinishedEvent;
import hr.fenmera.adeokds.intentservice.KdsJobIntentService;
import hr.fenmera.adeokds.intentservice.KdsJobs;
import hr.fenmera.adeokds.intentservice.KdsJobsHelper;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

/** The sync with the cloud stub, and the update download from a parameter. */
@RunWith(RobolectricTestRunner.class)
public class SyncAndUpdateTest {

    /**
     * Holds the registry copy and the served update file; JUnit deletes it after every test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The bytes behind kds-7.apk; every downloaded file is compared with them byte for byte.
     */
    private final byte[] apk = "update 7".getBytes(StandardCharsets.UTF_8);
    /**
     * Parsed registry that tests change in place; the stub sees a change only after saveRegistry
     * writes it out.
     */
    private JsonObject registry;
    private File registryFile;
    /**
     * The stub server process, destroyed in teardown.
     */
    private Process cloud;
    /**
     * JUnit 4 builds a new test object for each test method, so each test gets a fresh latch at
     * one and an empty update list.
     */
    private final Events events = new Events();

    /** What a sync posts on the app's event bus. */
    public static class Events {
        /**
         * One count, so the first SyncFinishedEvent releases the waiting test and later ones
         * change nothing.
         */
        final CountDownLatch finished = new CountDownLatch(1);
        /**
         * A concurrent list, so paths added on the posting thread are seen by the test thread.
         */
        final List<String> updates = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(SyncFinishedEvent event) {
            finished.countDown();
        }

        @Subscribe
        public void on(AutoUpdateFinishedEvent event) {
            // Records the file path each finished auto-update reports; the MD5 test expects none
            // at all.
            updates.add(event.updateFilePath);
        }
    }

    @Before
    public void cloudWithACopiedRegistry() throws Exception {
        // The path is relative, so the tests need the stubs folder under the working directory.
        try (FileReader reader = new FileReader("stubs/cloud/registry.json")) {
            registry = new JsonParser().parse(reader).getAsJsonObject();
        }
        // newFile leaves the file empty; saveRegistry fills it before the stub starts, so the stub
        // never reads an empty registry.
        registryFile = folder.newFile("registry.json");
        // Written next to the registry under the name the tests later pass to offerUpdate.
        Files.write(folder.getRoot().toPath().resolve("kds-7.apk"), apk);
        saveRegistry();
        // The sync tests and the update URL test all address this port.
        cloud = KdsTestSupport.startStub("cloud/cloud_server.py", 8090, "--registry", registryFile.getPath());
        EventBus.getDefault().register(events);
    }

    @After
    public void stopCloud() {
        EventBus.getDefault().unregister(events);
        // Null when setup failed before the stub started.
        if (cloud != null) {
            cloud.destroy();
        }
    }

    private JsonObject kitchen() {
        // The second entry (index 1) of the kds array; the assertions expect the activated app to
        // be this device, since its kds_name ends up in the app's data.
        return registry.getAsJsonArray("kds").get(1).getAsJsonObject().getAsJsonObject("parameters");
    }

    private void offerUpdate(int version, String file) throws Exception {
        // Sets version and file under the update object, then saves at once so the next job run
        // sees the offer.
        registry.getAsJsonObject("update").addProperty("version", version);
        registry.getAsJsonObject("update").addProperty("file", file);
        saveRegistry();
    }

    private void saveRegistry() throws Exception {
        Files.write(registryFile.toPath(), registry.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static boolean crashlyticsLogged(String start) {
        // Matches by prefix, so only the start of the Crashlytics message must be fixed.
        return ShadowLog.getLogsForTag("Crashlytics").stream().anyMatch(item -> item.msg.startsWith("log " + start));
    }

    @Test
    public void syncFromTheMenuUpdatesParametersAndOffersTheUpdateForInstall() throws Exception {
        AdeoKDSApplication app = KdsTestSupport.activate(false, true);
        kitchen().addProperty("kds_name", "Grill");
        offerUpdate(7, "kds-7.apk");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // The click only records a service start; the test takes that intent and runs the
            // service itself.
            shadowOf(main.get()).clickMenuItem(R.id.menu_sync_last_success);
            Intent service = shadowOf(app).getNextStartedService();
            // Other services the app starts first are passed over until the KDS job service intent
            // turns up.
            while (!service.getComponent().getClassName().equals(KdsJobIntentService.class.getName())) {
                service = shadowOf(app).getNextStartedService();
            }
            ServiceController<KdsJobIntentService> jobs = Robolectric.buildService(KdsJobIntentService.class, service).create();
            // startCommand hands the intent to the service; the await returns as soon as
            // SyncFinishedEvent is posted and gives false after 30 seconds.
            jobs.startCommand(0, 1);
            assertTrue(events.finished.await(30, TimeUnit.SECONDS));
            jobs.destroy();
            // Runs what the job posted to the main thread, such as the update dialog, before
            // anything is checked.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Grill", app.getBasicData().getKdsName());
            // The sync time is stored as epoch milliseconds in text and must be less than one
            // minute old.
            long lastSync = Long.parseLong(app.getParamManager().getStringParam("last_sync_date_time"));
            assertTrue(System.currentTimeMillis() - lastSync < 60_000);
            // Asks the stub which syncs it recorded, sending the basic-auth header the stub
            // requires.
            HttpURLConnection syncs = (HttpURLConnection) new URL("http://127.0.0.1:8090/syncs").openConnection();
            syncs.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("kds:kds-secret".getBytes()));
            JsonObject seen = new JsonParser().parse(new String(syncs.getInputStream().readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("kds-kitchen-0001");
            // Both the start and the success of the sync must be recorded under this device's id.
            assertTrue(seen.has("last_sync_start") && seen.has("last_sync_success"));

            // The download is kept in the app's external files directory under the same name it
            // was served with.
            File downloaded = new File(app.getExternalFilesDir(null), "kds-7.apk");
            assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
            // The dialog must survive recreation as a fragment, so it is looked up in the new
            // activity's fragment manager.
            main.recreate(); // e.g. the screen turned while the update dialog shows
            AutoUpdateDialogFragment dialog = null;
            for (Fragment fragment : main.get().getSupportFragmentManager().getFragments()) {
                // Keeps the last matching fragment; if there is none, dialog stays null and the
                // click below throws.
                dialog = fragment instanceof AutoUpdateDialogFragment ? (AutoUpdateDialogFragment) fragment : dialog;
            }
            ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Accepting starts a view intent for a package archive with a file-provider content
            // URI and a read grant, so the installer can open the app's file.
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals("content://hr.fenmera.adeokds.fileprovider/updates/kds-7.apk", install.getData().toString());
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
            // Acceptance is also logged as an analytics event carrying the device's integration
            // id.
            assertTrue(ShadowLog.getLogsForTag("Analytics").stream()
                    .anyMatch(item -> item.msg.equals("logEvent AutoUpdateAccepted KDS integration id=kds-kitchen-0001")));
        } finally {
            // Torn down in finally so a failed assertion does not leave the activity running.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void onlyActiveBecomingInactiveSendsTheScreensToTheMainScreen() throws Exception {
        AdeoKDSApplication app = KdsTestSupport.activate(false, true);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        try {
            // A run while the device stays active must start no activity.
            KdsJobs.doJobs(app);
            assertNull(shadowOf(app).getNextStartedActivity());

            // Marking the device inactive in the registry makes the next run switch the app to
            // MainActivity.
            kitchen().addProperty("kds_is_active", "0");
            saveRegistry();
            KdsJobs.doJobs(app);
            assertFalse(app.getBasicData().isKdsIsActive());
            assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // A third run finds the device already inactive and starts nothing, so only the change
            // from active to inactive sends the screens away.
            KdsJobs.doJobs(app);
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            settings.pause().stop().destroy();
        }
    }

    @Test
    public void jobsDeleteOrdersCreatedMoreThanADayAgo() throws Exception {
        KdsTestSupport.recordSounds();
        AdeoKDSApplication app = KdsTestSupport.activate(true, true);
        // Two orders identical but for their key, so the creation time alone decides which is
        // deleted.
        app.getKdsManager().handleUpdateOrderRequest(order("old", 1, 1000, "soup:Soup:1:" + MAIN_TYPE));
        app.getKdsManager().handleUpdateOrderRequest(order("new", 1, 1000, "soup:Soup:1:" + MAIN_TYPE));
        IOrderRepository orders = app.getRepositoryProvider().getOrderRepository();
        OrderEntity old = orders.find("old");
        // 1441 minutes is one day plus one minute, so only "old" is past the one-day limit; "new"
        // keeps its current creation time.
        old.setCreationDateTime(new Date(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1441)));
        orders.saveOrUpdate(old);
        assertEquals("an empty filter lists every order", 2, orders.find(new OrderEntityFilter()).size());

        KdsJobs.doJobs(app);
        assertNull(orders.find("old"));
        assertNotNull(orders.find("new"));
        // Pruning touches only orders: the kds_name parameter is still stored.
        assertTrue(app.getRepositoryProvider().getParameterRepository().find(new ParameterFilter()).stream()
                .anyMatch(parameter -> parameter.getKey().equals("kds_name")));
    }

    @Test
    public void anUpdateWhoseFileDiffersFromItsMd5IsRefused() throws Exception {
        AdeoKDSApplication app = KdsTestSupport.activate(false, true);
        // Each read of this file gives new bytes, so the served file never matches the MD5 offered.
        offerUpdate(7, "/proc/sys/kernel/random/uuid");
        // Cleared so the Crashlytics search below sees only this run's logs.
        ShadowLog.clear();

        KdsJobs.doJobs(app);
        // The file is still downloaded, named after the last segment of the offered path.
        assertTrue(new File(app.getExternalFilesDir(null), "uuid").exists());
        assertTrue(events.updates.isEmpty());
        // The refusal is reported only as a Crashlytics log of the failed hash compare.
        assertTrue(crashlyticsLogged("MD5 hash compare failed"));
    }

    @Test
    public void updateDownloadTakesTheUrlFromTheApkUrlParameter() throws Exception {
        AdeoKDSApplication app = KdsTestSupport.activate(false, true);
        offerUpdate(7, "kds-7.apk");
        ShadowLog.clear();
        // Without the current_version_apk_url parameter the download gives false and logs that
        // there is no URL.
        assertFalse(KdsJobsHelper.doDownloadUpdateJob(app).first);
        assertTrue(crashlyticsLogged("No download URL"));

        app.getParamManager().saveOrUpdateParam("current_version_apk_url", "http://127.0.0.1:8090/updates/kds-7.apk");
        // first tells whether the download succeeded; second holds the path of the saved file.
        Pair<Boolean, String> downloaded = KdsJobsHelper.doDownloadUpdateJob(app);
        assertTrue(downloaded.first);
        assertArrayEquals(apk, Files.readAllBytes(new File(downloaded.second).toPath()));

        app.getParamManager().saveOrUpdateParam("current_version_apk_url", "http://127.0.0.1:8090/updates/kds-8.apk");
        // A URL for a file the stub folder does not hold gives false.
        assertFalse(KdsJobsHelper.doDownloadUpdateJob(app).first);

        // A download cut off after part of the file, on every try, gives no update either.
        try (ServerSocket cutOff = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Loops over connections so every retry gets the same cut-off answer: the chunk header
            // announces hex 64, that is 100 bytes, but only 3 follow before the socket closes.
            new Thread(() -> {
                while (true) {
                    try (Socket download = cutOff.accept()) {
                        download.getInputStream().read(new byte[8192]);
                        download.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\nupd"
                                .getBytes(StandardCharsets.UTF_8));
                    } catch (IOException closed) {
                        // accept throws once the server socket is closed at the end of the try
                        // block, which ends this thread.
                        return;
                    }
                }
            }).start();
            // Port 0 let the system pick a free port; the URL uses whichever one was bound.
            app.getParamManager().saveOrUpdateParam("current_version_apk_url", "http://127.0.0.1:" + cutOff.getLocalPort() + "/kds-9.apk");
            assertFalse(KdsJobsHelper.doDownloadUpdateJob(app).first);
        }
    }
}
