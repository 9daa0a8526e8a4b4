/*
 * Helpers shared by the Robolectric tests. activate writes the parameter rows that activation
 * would store and then calls initApp, giving a main or kitchen display without the cloud. order
 * builds an UpdateKdsOrderRequest from JSON, so the same Gson mapping as for POS input is
 * exercised. recordSounds and played hook ShadowMediaPlayer, and waitFor pumps the main looper
 * while background threads work. startStub and http talk to Python stub servers run as child
 * processes, whose output goes to target/stub-<port>.log.
 */
package hr.fenmera.adeokds;

import com.google.gson.Gson;

import hr.fenmera.adeokds.dao.generated.Parameter;
import hr.fenmera.adeokds.integration.restful.server.pos.model.UpdateKdsOrderRequest;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Shared test setup: an activated display with the parameters the cloud hands out, POS orders as
 * the POS posts them, and the stubs/ servers started as separate processes.
 */
public final class KdsTestSupport {

    /**
     * These ids serve both as a display's kds_type_integration_id and as the items'
     * kdsTypeIntegrationId in order().
     */
    public static final String MAIN_TYPE = "kds-type-main";
    public static final String KITCHEN_TYPE = "kds-type-kitchen";

    private KdsTestSupport() {
    }

    public static AdeoKDSApplication app() {
        return (AdeoKDSApplication) RuntimeEnvironment.getApplication();
    }

    /** Stores the display's parameters as activation does, then initialises the app. */
    public static AdeoKDSApplication activate(boolean main, boolean active) throws Exception {
        AdeoKDSApplication app = app();
        // The database must be set up before the parameter repository can save into it.
        app.setupDatabase(false);
        String[][] values = {
                {"kds_code", main ? "MAIN" : "KITCHEN"}, {"kds_name", main ? "Main" : "Kitchen"},
                {"kds_type_integration_id", main ? MAIN_TYPE : KITCHEN_TYPE}, {"kds_type_code", "T"},
                {"kds_type_name", "Type"}, {"kds_is_active", active ? "1" : "0"}, {"kds_is_main", main ? "1" : "0"},
                {"kds_main_ip", "127.0.0.1"}, {"kds_main_port", "8080"},
                {"kds_integration_id", main ? "kds-main-0001" : "kds-kitchen-0001"},
                {"org_unit_order_manager_address", "http://127.0.0.1:8091/"}};
        List<Parameter> parameters = new ArrayList<>();
        for (String[] value : values) {
            parameters.add(new Parameter(null, value[0], value[1]));
        }
        app.getRepositoryProvider().getParameterRepository().save(parameters);
        // Runs after the save so that initApp reads these parameters just as at a real start.
        app.initApp();
        return app;
    }

    /**
     * A POS order in the POS's JSON; items are "integrationId:name:qty:kdsType", state 0 drafted,
     * 1 finalized, 2 cancelled.
     */
    public static UpdateKdsOrderRequest order(String id, int state, long timestamp, String... items) {
        StringBuilder list = new StringBuilder();
        for (String item : items) {
            // No escaping is done, so ids and names must not contain ':' or quotes. For example,
            // "soup:Soup:1:kds-type-kitchen" gives IntegrationId soup, Name Soup, Qty 1 and that
            // type.
            String[] p = item.split(":");
            // Commas go only between items, so one item gives a single object and no items give an
            // empty array.
            list.append(list.length() == 0 ? "" : ",").append(String.format(
                    "{\"IntegrationId\":\"%s\",\"Name\":\"%s\",\"Qty\":%s,\"kdsTypeIntegrationId\":\"%s\"}", p[0], p[1], p[2], p[3]));
        }
        // The order id is used as IntegrationId and inside Number, so order("o1", ...) has Number
        // 1-1-o1; PrintRemark is always 42.
        String json = String.format("{\"requestTimestamp\":%d,\"kdsOrder\":{\"IntegrationId\":\"%s\",\"PosId\":\"pos-1\","
                + "\"PosIntegrationId\":\"pos-1\",\"Order\":1,\"Number\":\"1-1-%s\",\"PrintRemark\":\"42\",\"PosUserFirstName\":\"Ana\","
                + "\"PosUserLastName\":\"Horvat\",\"PosUserUsername\":\"ana\",\"State\":%d,\"kdsOrderItemList\":[%s]}}",
                timestamp, id, id, state, list);
        return new Gson().fromJson(json, UpdateKdsOrderRequest.class);
    }

    /**
     * Lets MediaPlayer.create play as on a device (Robolectric needs media info for it) and keeps
     * every player the app creates; {@link #played} reads which raw sounds they were.
     */
    public static List<ShadowMediaPlayer> recordSounds() {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        // Every source reports a 100 ms duration and no preparation delay, so create() succeeds
        // for any raw resource.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        // The listener runs on whichever thread creates the player, which is why a thread-safe
        // list collects them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    /** The raw resource ids played since the last call, oldest first. */
    public static List<Integer> played(List<ShadowMediaPlayer> players) {
        List<Integer> ids = players.stream().map(ShadowMediaPlayer::getSourceResId).collect(Collectors.toList());
        // Clearing the list makes the next call report only newer sounds.
        players.clear();
        return ids;
    }

    /** Runs the main looper until done holds (work on other threads included), up to 20 s. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 400 rounds with a 50 ms sleep give the 20 s limit. Each round first runs the pending
        // main-looper tasks, so callbacks posted from worker threads are delivered.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition that became true in the last round
        // still passes.
        if (!done.getAsBoolean()) {
            throw new AssertionError("timed out waiting");
        }
    }

    /** POSTs json (GETs when null) as application/json and returns the answer's body. */
    public static String http(String url, String json) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Setting doOutput switches HttpURLConnection from GET to POST.
        if (json != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
        }
        try {
            // For an error status of 400 or above, getInputStream throws, so the caller gets an
            // IOException instead of a body.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Starts a stubs/ server (e.g. "cloud/cloud_server.py") with its arguments, once it listens. A server
     * still stopping on the port is waited for; one that stays (another run), or a start that fails, is an error.
     */
    public static Process startStub(String script, int port, String... args) throws Exception {
        // Checks up to 50 times, 100 ms apart (5 s), for an earlier stub to release the port. A
        // port still taken after that belongs to another program.
        for (int i = 0; listening(port); i++) {
            if (i == 50) {
                throw new IllegalStateException("port " + port + " is in use by another program");
            }
            Thread.sleep(100);
        }
        List<String> command = new ArrayList<>(List.of("python3", "stubs/" + script, "--port", String.valueOf(port)));
        command.addAll(List.of(args));
        // stderr is merged into stdout, and both go to the per-port log that tests read.
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(new File("target/stub-" + port + ".log")).start();
        // Checks up to 100 times (10 s) for the new process to accept connections; a process that
        // exits early ends the loop at once.
        for (int i = 0; i < 100 && process.isAlive(); i++) {
            if (listening(port)) {
                return process;
            }
            Thread.sleep(100);
        }
        // Stops a process that is still alive but never started listening.
        process.destroy();
        throw new IllegalStateException("stubs/" + script + " did not start, see target/stub-" + port + ".log");
    }

    private static boolean listening(int port) {
        // A successful TCP connect means something is listening; any failure, refused or
        // otherwise, counts as a free port.
        try (Socket ignored = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception notListening) {
            return false;
        }
    }
}
