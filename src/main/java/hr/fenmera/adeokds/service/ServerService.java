/*
 * Owns the HTTP server's lifetime: creating this service builds and starts a KdsServer, and
 * destroying the service stops it.
 */
package hr.fenmera.adeokds.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.server.KdsServer;
import hr.fenmera.adeokds.util.LoggingUtil;

import java.io.IOException;

public class ServerService extends Service {

    public static String TAG = ServerService.class.getSimpleName();

    private KdsServer server;

    public ServerService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            server = new KdsServer(getApp());

        } catch (IOException e) {
            LoggingUtil.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
        }
        super.onDestroy();
    }

    private AdeoKDSApplication getApp() {
        return (AdeoKDSApplication) getApplicationContext();
    }
}
