/*
 * Builds and holds the app-wide services of the kitchen display and hands them to screens through
 * getters on the application context. On start it sets up device logging, the cloud client and the
 * request queue for every install, but opens the database and builds repositories, parameters,
 * managers and clients only when the device counts as activated. setupDatabase must run before
 * initApp, because initApp reads parameters through the ParamManager that setupDatabase creates. A
 * periodic background worker is scheduled one minute after start.
 */
package hr.fenmera.adeokds;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import de.greenrobot.dao.identityscope.IdentityScopeType;

import hr.fenmera.adeokds.dao.DaoMasterHelper;
import hr.fenmera.adeokds.dao.IRepositoryProvider;
import hr.fenmera.adeokds.dao.RepositoryProvider;
import hr.fenmera.adeokds.dao.generated.DaoMaster;
import hr.fenmera.adeokds.dao.generated.DaoSession;
import hr.fenmera.adeokds.exception.ParameterNotFoundException;
import hr.fenmera.adeokds.exception.ParameterTypeMismatchException;
import hr.fenmera.adeokds.integration.restful.client.cloud.CloudServiceClient;
import hr.fenmera.adeokds.integration.restful.client.cloud.ICloudServiceClient;
import hr.fenmera.adeokds.integration.restful.client.cloud.sync.CloudSyncServiceClient;
import hr.fenmera.adeokds.integration.restful.client.cloud.sync.ICloudSyncServiceClient;
import hr.fenmera.adeokds.integration.restful.client.mainkds.IMainKdsClient;
import hr.fenmera.adeokds.integration.restful.client.mainkds.MainKdsClient;
import hr.fenmera.adeokds.integration.restful.client.xvisio.IXVisioServiceClient;
import hr.fenmera.adeokds.integration.restful.client.xvisio.XVisioServiceClient;
import hr.fenmera.adeokds.integration.restful.server.pos.model.IRequest;
import hr.fenmera.adeokds.intentservice.KdsJobsWorker;
import hr.fenmera.adeokds.manager.IKdsManager;
import hr.fenmera.adeokds.manager.IParamManager;
import hr.fenmera.adeokds.manager.KdsManager;
import hr.fenmera.adeokds.manager.ParamManager;
import hr.fenmera.adeokds.model.SharedPreferencesKeys;
import hr.fenmera.adeokds.provider.AudioProvider;
import hr.fenmera.adeokds.provider.ISoundProvider;
import hr.fenmera.adeokds.util.AdeoKDSApplicationHelper;
import hr.fenmera.adeokds.util.AndroidUtil;
import hr.fenmera.adeokds.util.BasicData;
import hr.fenmera.adeokds.util.Constants;
import hr.fenmera.adeokds.util.LoggingUtil;
import hr.fenmera.adeokds.util.PreferenceUtil;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class AdeoKDSApplication extends Application {
    public static final String TAG = "AdeoKDSApplication";
    /**
     * Cached pool shared through getExecutorService: it creates threads on demand and reuses idle
     * ones, with no upper limit.
     */
    private final ExecutorService executorService = Executors.newCachedThreadPool();
    /**
     * These members stay null until setupDatabase and initApp run, so on a device that is not
     * activated their getters return null.
     */
    private IParamManager paramManager = null;
    private BasicData basicData = null;
    private DaoSession daoSession = null;
    private IRepositoryProvider repositoryProvider = null;
    private IKdsManager kdsManager = null;
    private ICloudServiceClient cloudService = null;
    private ICloudSyncServiceClient cloudSyncService = null;
    /**
     * Thread-safe queue, created in onCreate for every install, that lets requests be passed
     * between threads without extra locking.
     */
    private ConcurrentLinkedQueue<IRequest> requestQueue = null;
    private ISoundProvider soundProvider = null;
    /**
     * Set only when this device is not the main KDS, so it stays null on a main device.
     */
    private IMainKdsClient mainKdsClient = null;
    private IXVisioServiceClient xVisioServiceClient = null;

    @Override
    public void onCreate() {
        super.onCreate();
        String uniqueId = AndroidUtil.getUniqueId(this);
        AdeoKDSApplicationHelper.initFirebaseLogging(this);
        LoggingUtil.setDeviceId(uniqueId);
        // Created before the activation check, so getCloudService is non-null even on a device
        // that is not activated.
        cloudService = CloudServiceClient.get(this);
        requestQueue = new ConcurrentLinkedQueue<>();

        // When this fails, ActivationActivity calls initApp later after a successful activation.
        if (isActivated()) {
            setupDatabase(false);
            initApp();
        }

        // The no-argument Handler binds to the calling thread's Looper, here the main thread;
        // 60_000 ms delays scheduling by one minute after start.
        new Handler().postDelayed(() -> {
            // 16 minutes is above WorkManager's 15-minute minimum period for periodic work.
            PeriodicWorkRequest kdsJobsWorkerRequest = new PeriodicWorkRequest.Builder(KdsJobsWorker.class, 16, TimeUnit.MINUTES)
                    .addTag(Constants.POS_JOBS_WORKER_TAG)
                    .build();
            // REPLACE cancels any work already enqueued under this unique name, so each app start
            // leaves exactly one periodic chain.
            WorkManager.getInstance(getApplicationContext()).enqueueUniquePeriodicWork(Constants.POS_JOBS_UNIQUE_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, kdsJobsWorkerRequest);
        }, 60_000);
    }

    /**
     * demo selects the demo file name, otherwise the production file is used. The POS version is
     * passed as the schema version to the open helper. IdentityScopeType.None turns off greenDAO's
     * entity cache, so each load yields a new object. Calling this again replaces the session, the
     * repositories and the ParamManager.
     */
    public void setupDatabase(boolean demo) {
        String dbFileName = getString(demo ? R.string.app_demo_db_file_name : R.string.app_production_db_file_name);
        SQLiteDatabase sdb = new DaoMasterHelper.DevOpenHelper(this, dbFileName, null, AndroidUtil.getPosVersion()).getWritableDatabase();
        daoSession = new DaoMaster(sdb).newSession(IdentityScopeType.None);
        repositoryProvider = new RepositoryProvider(daoSession);
        paramManager = new ParamManager(repositoryProvider);
    }

    /**
     * Requires paramManager, so setupDatabase must run first. loadBasicData must come before the
     * sync client is built, because that client takes the integration id from basicData.
     */
    public void initApp() {
        AdeoKDSApplicationHelper.initPreferences(false, getApplicationContext(), paramManager);
        basicData = new BasicData();
        loadBasicData();
        LoggingUtil.setBasicData(basicData);
        kdsManager = new KdsManager(this);
        cloudSyncService = new CloudSyncServiceClient(getApplicationContext(), cloudService, repositoryProvider, basicData.getKdsIntegrationId(), AndroidUtil.getPosVersion());
        soundProvider = new AudioProvider(getApplicationContext());
        xVisioServiceClient = XVisioServiceClient.get(this);

        if (!basicData.isKdsIsMain()) {
            mainKdsClient = MainKdsClient.get(this);
        }
    }

    /**
     * A missing parameter or a type mismatch is only logged, so startup continues with basicData
     * as loadParameters left it.
     */
    public void loadBasicData() {
        try {
            basicData.loadParameters(paramManager, getApplicationContext());
        } catch (ParameterNotFoundException | ParameterTypeMismatchException e) {
            LoggingUtil.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * A device counts as activated if the stored flag is set or the production database file
     * exists. In the second case the flag is saved, so later calls skip the file check. A demo
     * database file alone never counts.
     */
    public boolean isActivated() {
        if (PreferenceUtil.getBooleanPreference(this, SharedPreferencesKeys.IS_ACTIVATED, false)) {
            return true;
        } else {
            if (getDatabasePath(getString(R.string.app_production_db_file_name)).exists()) {
                PreferenceUtil.setSharedPreferenceValue(this, SharedPreferencesKeys.IS_ACTIVATED, true);
                return true;
            } else {
                return false;
            }
        }
    }

    public ICloudServiceClient getCloudService() {
        return cloudService;
    }

    public IRepositoryProvider getRepositoryProvider() {
        return repositoryProvider;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public IKdsManager getKdsManager() {
        return kdsManager;
    }

    public BasicData getBasicData() {
        return basicData;
    }

    /**
     * Parses the string resource on each call and throws NumberFormatException if it is not an
     * integer.
     */
    public int getServerPort() {
        return Integer.parseInt(getApplicationContext().getResources().getString(R.string.server_port));
    }

    public IParamManager getParamManager() {
        return paramManager;
    }

    public ICloudSyncServiceClient getCloudSyncService() {
        return cloudSyncService;
    }

    public ConcurrentLinkedQueue<IRequest> getRequestQueue() {
        return requestQueue;
    }

    /**
     * Capacity of the order grid, for example 4 columns × 2 rows = 8 orders. Requires basicData,
     * so initApp must have run.
     */
    public int getMaxNumOfOrdersToShow() {
        return basicData.getKdsNumberOfColumns() * basicData.getKdsMaxNumberOfRows();
    }

    public ISoundProvider getSoundProvider() {
        return soundProvider;
    }

    public IMainKdsClient getMainKdsClient() {
        return mainKdsClient;
    }

    public IXVisioServiceClient getxVisioServiceClient() {
        return xVisioServiceClient;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }
}
