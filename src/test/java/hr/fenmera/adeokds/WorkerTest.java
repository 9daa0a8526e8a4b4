/*
 * Checks that after the app has started, exactly one unique periodic work stands under the name
 * KDS_JOBS_WORK and that its worker runs the KDS jobs. The test first enqueues a stale one-hour
 * request under that name with a tag of its own, then runs the main looper for a minute of shadow
 * time and waits for a SyncFinishedEvent. Afterwards only the app's own request, tagged
 * KDS_JOBS_WORKER, may remain, with a 16-minute interval read from the work database by
 * reflection.
 */
package hr.fenmera.adeokds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import hr.fenmera.adeokds.events.SyncFinishedEvent;
import hr.fenmera.adeokds.intentservice.KdsJobsWorker;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The KDS jobs as unique periodic work, run by WorkManager through KdsJobsWorker. */
@RunWith(RobolectricTestRunner.class)
public class WorkerTest {

    /** Counts down when the KDS jobs have run. */
    public static class Finished {
        /**
         * One count: the first SyncFinishedEvent proves the worker ran.
         */
        final CountDownLatch latch = new CountDownLatch(1);

        @Subscribe
        public void on(SyncFinishedEvent event) {
            latch.countDown();
        }
    }

    @Test
    public void startReplacesTheUniquePeriodicWorkWhoseWorkerRunsTheKdsJobs() throws Exception {
        AdeoKDSApplication app = KdsTestSupport.activate(false, true);
        // What androidx.startup does on a device (WorkManager.initialize), but as a fresh instance for this
        // test's application: initialize keeps a first instance for the whole JVM.
        Configuration configuration = new Configuration.Builder().build();
        // setDelegate makes getInstance return this instance until it is set back to null in
        // finally.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, configuration, new WorkManagerTaskExecutor(configuration.getTaskExecutor())));
        WorkManager workManager = WorkManager.getInstance(app);
        // Work left under the same name by an earlier start.
        workManager.enqueueUniquePeriodicWork("KDS_JOBS_WORK", ExistingPeriodicWorkPolicy.KEEP,
                new PeriodicWorkRequest.Builder(KdsJobsWorker.class, 1, TimeUnit.HOURS)
                        .setInitialDelay(1, TimeUnit.DAYS).addTag("earlier").build()).getResult().get();
        // Registered before the looper runs so the first finished sync is not missed.
        Finished finished = new Finished();
        EventBus.getDefault().register(finished);
        try {
            // Advances the main looper's clock by a minute so tasks posted with a delay run too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
            // WorkManager hands the worker over on the main thread, then runs doWork in the background.
            for (int i = 0; i < 300 && finished.latch.getCount() > 0; i++) {
                // Each pass runs the tasks due on the main thread, then waits up to 100 ms for the
                // background work; 300 passes bound the wait to about 30 seconds.
                shadowOf(Looper.getMainLooper()).idle();
                finished.latch.await(100, TimeUnit.MILLISECONDS);
            }
            assertEquals(0, finished.latch.getCount());

            List<WorkInfo> work = workManager.getWorkInfosForUniqueWork("KDS_JOBS_WORK").get();
            // One entry means the earlier request did not stay beside the new one.
            assertEquals(1, work.size());
            // The tag marks the app's request rather than the one tagged "earlier".
            assertTrue(work.get(0).getTags().contains("KDS_JOBS_WORKER"));
            // The work database (a Room class, not on the tests' compile class path) is read off the main thread.
            FutureTask<Long> interval = new FutureTask<>(() -> {
                // Goes from the work database to its WorkSpec DAO, loads the spec by the work's id
                // and reads its intervalDuration field.
                Object database = WorkManagerImpl.class.getMethod("getWorkDatabase").invoke(workManager);
                Object specs = database.getClass().getMethod("workSpecDao").invoke(database);
                Object spec = specs.getClass().getMethod("getWorkSpec", String.class).invoke(specs, work.get(0).getId().toString());
                return spec.getClass().getField("intervalDuration").getLong(spec);
            });
            new Thread(interval).start();
            // 16 minutes in milliseconds, where the earlier request had one hour.
            assertEquals(TimeUnit.MINUTES.toMillis(16), (long) interval.get());
        } finally {
            EventBus.getDefault().unregister(finished);
            // Cleared so later tests do not get this test's instance.
            WorkManagerImpl.setDelegate(null);
        }
    }
}
