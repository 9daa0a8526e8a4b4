/*
 * Runs the app interactively under Robolectric as one test that ends only on quit. A reader thread
 * queues lines from standard input, and the main loop polls that queue every 100 ms, advances the
 * main looper by the real time that passed and calls follow, which turns the intents the shadow
 * application recorded into built services and activities. Commands act on topView: the showing
 * dialog over the top activity, otherwise that activity's window. After each command the loop
 * prints new logs and a one-line text dump of that window. The activities list, the stopped set
 * and the services map form the state that follow, startActivity and startService keep in step.
 */
package hr.fenmera.adeokds.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import hr.fenmera.adeokds.activity.MainActivity;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Plays Android's part for the app: starts it, follows its activities and services, lets real
 * time flow on the main looper and takes one command a line from standard input. See README.md.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceRunner {

    /** Logs shown: info level and up but for platform chatter, and debug ones that match SHOWN. */
    private static final Pattern QUIET = Pattern.compile("(WindowOnBackDispatcher|ImeTracker|SystemFonts|OverlayConfig|Crashlytics: set).*");
    /**
     * DOTALL lets a multi-line request or response log match in full after its prefix.
     */
    private static final Pattern SHOWN = Pattern.compile("(Request: |PosJobsWorker: |Retrofit: (--->|<---) HTTP ).*", Pattern.DOTALL);

    private final Application app = RuntimeEnvironment.getApplication();
    /** The back stack, top last. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Activities paused and stopped because another came on top; follow restarts one when it is
     * top again, and a finishing one in this set is not stopped a second time.
     */
    private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
    /**
     * Keyed by class name, so each service class has a single controller.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Filled by the reader thread, drained by the main loop.
     */
    private final BlockingQueue<String> commands = new LinkedBlockingQueue<>();
    /**
     * Grows with each service start and is passed to startCommand as the start id.
     */
    private int startId = 0;
    /**
     * How many ShadowLog entries were already looked at, so each pass prints only newer ones.
     */
    private int logsShown = 0;

    @Test
    public void run() throws Exception {
        try {
            // getInstance throws IllegalStateException while WorkManager is not initialised, which
            // the catch uses to initialise it just once.
            WorkManager.getInstance(app);
        } catch (IllegalStateException notInitialised) {
            // What androidx.startup's provider does on a device.
            WorkManager.initialize(app, new Configuration.Builder().build());
        }
        // Gives every media source a 1000 ms duration and no preparation delay, so the app's
        // sounds can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        new Thread(() -> { // JUnitCore's System.exit ends it
            // Each line is trimmed before it is queued; the end of input queues quit.
            new BufferedReader(new InputStreamReader(System.in)).lines().forEach(line -> commands.add(line.trim()));
            commands.add("quit");
        }).start();

        startActivity(new Intent(app, MainActivity.class));
        // Picks up whatever the first activity started during its own setup.
        follow();
        System.out.println("\ncommands: tap|hold <id or text> [n], type <text>, menu <id>, back, start, shot <file.png>, quit");
        printScreen();
        long last = System.nanoTime();
        while (true) {
            // Waits at most 100 ms, so the looper moves on about ten times a second even without
            // input.
            String line = commands.poll(100, TimeUnit.MILLISECONDS);
            long now = System.nanoTime();
            // Advances by the real time since the last pass: after 250 ms, everything posted to
            // run within those 250 ms runs now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
            follow();
            printLogs();
            // quit is checked only after the clock advance and log print, so logs made up to that
            // point still show.
            if ("quit".equals(line)) {
                return;
            } else if (line == null || line.isEmpty()) {
                continue;
            }
            try {
                command(line);
                // Runs what the command posted for the current time before follow picks up the
                // intents it led to.
                shadowOf(Looper.getMainLooper()).idle();
                follow();
            } catch (Exception e) {
                // A failing command is printed and the loop goes on.
                e.printStackTrace(System.out);
            }
            printLogs();
            printScreen();
        }
    }

    private void command(String line) throws Exception {
        // Drops the first word and the spaces after it: "tap Save 2" gives "Save 2".
        String arg = line.replaceFirst("^\\S+\\s*", "");
        // Looked up before the command runs, so back acts on the dialog that was showing.
        Dialog dialog = topDialog();
        switch (line.split(" ")[0]) {
            case "tap":
            case "hold":
                press(line.startsWith("hold"), arg);
                break;
            case "type":
                // The first visible text field in depth-first order gets the text.
                List<View> edits = collect(topView(), v -> v instanceof EditText, new ArrayList<>());
                if (edits.isEmpty()) {
                    System.out.println("no text field");
                } else {
                    ((EditText) edits.get(0)).setText(arg);
                }
                break;
            case "menu":
                // arg is a resource id name; getIdentifier gives 0 for an unknown name, and the
                // menu item is handed straight to onOptionsItemSelected.
                top().get().onOptionsItemSelected(new RoboMenuItem(app.getResources().getIdentifier(arg, "id", app.getPackageName())));
                break;
            case "back":
                if (dialog != null) {
                    // A dialog still showing after back is one that refuses to be cancelled.
                    dialog.onBackPressed();
                    System.out.print(dialog.isShowing() ? "the dialog cannot be cancelled\n" : "");
                } else if (top() != null) {
                    // Any finish this causes is handled by follow after the command.
                    top().get().onBackPressed();
                }
                break;
            case "shot":
                View view = topView();
                // Drawn at the view's laid-out size; the native graphics mode renders real pixels
                // into the bitmap.
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
                try (OutputStream out = new FileOutputStream(arg)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("shot: " + arg + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
                break;
            case "start": // as the launcher does, once back has left the app
                startActivity(new Intent(app, MainActivity.class));
                break;
            default:
                System.out.println("unknown command: " + line);
        }
    }

    /** Taps or long-presses the n-th visible view (from 1) whose id name or text is the target. */
    private void press(boolean hold, String target) {
        // A trailing number picks the n-th match: "OK 2" gives target "OK" and n 2.
        int n = 1;
        if (target.matches(".+ \\d+")) {
            n = Integer.parseInt(target.substring(target.lastIndexOf(' ') + 1));
            target = target.substring(0, target.lastIndexOf(' '));
        }
        // A final copy, since the lambda cannot use target after it was reassigned.
        String wanted = target;
        // Matches the id's entry name exactly, or a TextView's trimmed text ignoring case.
        List<View> found = collect(topView(), v -> wanted.equals(idName(v))
                || (v instanceof TextView && ((TextView) v).getText().toString().trim().equalsIgnoreCase(wanted)), new ArrayList<>());
        if (found.size() < n) {
            System.out.println("not found: " + target + " " + n);
            return;
        }
        // Matches come in depth-first order, so n counts in that order.
        View view = found.get(n - 1);
        // A view inside a list row is pressed as the list's item, if the list takes it.
        View row = view;
        // Climbs until the parent is an AdapterView or no longer a View, i.e. the window root.
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        // Only when the climb stopped at an AdapterView is row one of its direct children.
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int at = list.getPositionForView(row);
            // A long press calls the list's listener directly and a tap goes through
            // performItemClick; a list lacking the matching listener falls through to the plain
            // view press below.
            if (hold && list.getOnItemLongClickListener() != null) {
                list.getOnItemLongClickListener().onItemLongClick(list, row, at, list.getItemIdAtPosition(at));
                return;
            } else if (!hold && list.getOnItemClickListener() != null) {
                list.performItemClick(row, at, list.getItemIdAtPosition(at));
                return;
            }
        }
        // Otherwise the nearest view that takes the press.
        while (!(hold ? view.isLongClickable() : view.isClickable()) && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        // A disabled view, or one whose perform call returns false, is reported as not taking the
        // press.
        if (!view.isEnabled() || !(hold ? view.performLongClick() : view.performClick())) {
            System.out.println("nothing takes the press: " + target);
        }
    }

    /** Starts the services and activities the app asked for and ends the finished ones. */
    private void follow() {
        // Repeats until a whole pass changes nothing, since starting or finishing one component
        // can start or finish others.
        for (boolean changed = true; changed; ) {
            changed = false;
            for (Map.Entry<String, ServiceController<? extends Service>> e : new ArrayList<>(services.entrySet())) {
                // A service that stopped itself is destroyed and dropped, so a later start builds
                // a fresh one; the loop walks a copy because it removes entries.
                if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
                    e.getValue().destroy();
                    services.remove(e.getKey());
                }
            }
            // Drains every service start the shadow application recorded.
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; changed = true) {
                startService(intent);
            }
            for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
                startActivity(intent);
            }
            for (ActivityController<? extends Activity> c : new ArrayList<>(activities)) {
                if (c.get().isFinishing()) {
                    // remove both clears the set entry and tells whether the activity was already
                    // stopped, in which case it is only destroyed.
                    if (!stopped.remove(c)) {
                        c.pause().stop();
                    }
                    c.destroy();
                    activities.remove(c);
                    changed = true;
                }
            }
            // A stopped activity that is top again is restarted and resumed once; remove keeps it
            // from happening twice.
            if (top() != null && stopped.remove(top())) {
                top().restart().resume().visible();
                changed = true;
            }
        }
    }

    private void startActivity(Intent intent) {
        // Intents for other packages or unknown classes give null and are only printed.
        Class<? extends Activity> cls = appClass(intent, Activity.class);
        if (cls == null) {
            return;
        }
        boolean clear = false;
        for (ActivityController<? extends Activity> c : activities) {
            // With FLAG_ACTIVITY_CLEAR_TOP, clear turns true at the first activity of the same
            // class and stays true, so it and all above it finish: for A, B, C and a new B, B and
            // C finish and the new B lands on A.
            clear |= c.get().getClass() == cls && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
            if (clear) {
                c.get().finish();
            }
        }
        // The old top is paused and stopped unless it is finishing; stopped.add returns false if
        // it was already stopped.
        if (top() != null && !top().get().isFinishing() && stopped.add(top())) {
            top().pause().stop();
        }
        // setup takes the new activity through create, start, resume and visible.
        activities.add(Robolectric.buildActivity(cls, intent).setup());
    }

    private void startService(Intent intent) {
        // Only the first start builds and creates the service; every start gets the next start id.
        Class<? extends Service> cls = appClass(intent, Service.class);
        if (cls != null) {
            // Created once; an IntentService hands each start to its own thread, which runs onHandleIntent.
            services.computeIfAbsent(cls.getName(), name -> Robolectric.buildService(cls, intent).create()).startCommand(0, ++startId);
        }
    }

    private <T> Class<? extends T> appClass(Intent intent, Class<T> kind) {
        try {
            // An implicit intent has no component, so the NullPointerException it raises is caught
            // and leads to the printout.
            if (intent.getComponent().getPackageName().equals(app.getPackageName())) {
                return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
            }
        } catch (NullPointerException | ClassNotFoundException | ClassCastException e) {
            // printed below
        }
        // Install or browser intents the app fires end here instead of being followed.
        System.out.println("intent for no " + kind.getSimpleName() + " of the app: " + intent + " " + intent.getData());
        return null;
    }

    private ActivityController<? extends Activity> top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    /** The last shown dialog that is still showing over the top activity. */
    private Dialog topDialog() {
        // Dialogs are listed in the order shown and searched from the newest.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Context c = dialogs.get(i).getContext();
            // Unwraps context wrappers, such as a theme wrapper, until the owning Activity is
            // reached.
            while (!(c instanceof Activity) && c instanceof ContextWrapper) {
                c = ((ContextWrapper) c).getBaseContext();
            }
            // The dialog must be showing and belong either to the top activity or to no activity
            // at all.
            if (dialogs.get(i).isShowing() && (top() != null && c == top().get() || !(c instanceof Activity))) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private View topView() {
        Dialog dialog = topDialog();
        // Null when neither a dialog nor an activity is showing; collect then finds nothing.
        return dialog != null ? dialog.getWindow().getDecorView() : top() != null ? top().get().getWindow().getDecorView() : null;
    }

    private static List<View> collect(View v, Predicate<View> match, List<View> found) {
        // A view that is not visible is skipped together with all its children.
        if (v != null && v.getVisibility() == View.VISIBLE) {
            if (match.test(v)) {
                found.add(v);
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), match, found);
            }
        }
        return found;
    }

    private static String idName(View v) {
        try {
            // NO_ID gives null, and ids missing from the resources throw a RuntimeException that
            // also gives null.
            return v.getId() == View.NO_ID ? null : v.getResources().getResourceEntryName(v.getId());
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** One line: the top window and its visible texts, [button], {text field}. */
    private void printScreen() {
        // The prefix names the window being dumped, or says that no activity is open.
        StringBuilder sb = new StringBuilder(topDialog() != null ? "dialog:" : top() == null
                ? "no activity (start opens the app):" : top().get().getClass().getSimpleName() + ":");
        for (View v : collect(topView(), v -> v instanceof TextView && ((TextView) v).getText().length() > 0, new ArrayList<>())) {
            // Newlines are flattened so the whole screen stays on one line.
            String text = ((TextView) v).getText().toString().replace('\n', ' ');
            if (v instanceof EditText) {
                text = "{" + text + "}";
            } else if (v instanceof Button) {
                // Disabled buttons are marked "(off)".
                text = "[" + text + (v.isEnabled() ? "]" : " (off)]");
            }
            sb.append(" ").append(text).append(" |");
        }
        System.out.println(sb);
    }

    private void printLogs() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Math.min keeps subList valid if the log list ever became shorter than logsShown.
        for (ShadowLog.LogItem item : logs.subList(Math.min(logsShown, logs.size()), logs.size())) {
            String text = item.tag + ": " + item.msg;
            // && binds first: a log shows when it is info or above and not quiet, or when it
            // matches SHOWN at any level.
            if (item.type >= Log.INFO && !QUIET.matcher(text).matches() || SHOWN.matcher(text).matches()) {
                // The throwable is added only when the message does not already contain its text.
                String error = item.throwable == null || item.msg.contains(item.throwable.toString()) ? "" : " " + item.throwable;
                // Runs of whitespace collapse to one space so every log stays on a single line.
                System.out.println("log " + (text + error).replaceAll("\\s+", " "));
            }
        }
        logsShown = logs.size();
    }
}
