/*
 * Common base for KDS screens. It hides the system bars and keeps itself registered with EventBus
 * from onCreate to onDestroy. It shows the auto-update dialog when an update finishes and runs a
 * sync behind a progress dialog. startSync shows the dialog and starts the job service, and the
 * matching SyncFinishedEvent closes it.
 */
package hr.fenmera.adeokds.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.dialog.dialogfragment.AutoUpdateDialogFragment;
import hr.fenmera.adeokds.events.AutoUpdateFinishedEvent;
import hr.fenmera.adeokds.events.SyncFinishedEvent;
import hr.fenmera.adeokds.intentservice.KdsJobIntentService;
import hr.fenmera.adeokds.util.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity implements KdsInterface {

    private static final String TAG = "ActivationActivity";
    private ProgressDialog pDialog;
    protected Menu menu;
    private AutoUpdateDialogFragment autoUpdateDialogFragment = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        EventBusUtil.register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reapplied on each resume so the low-profile bars return after another screen or the
        // system has changed them.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }

    @Override
    protected void onDestroy() {
        EventBusUtil.unregister(this);
        super.onDestroy();
    }

    @Override
    public AdeoKDSApplication getApp() {
        return ((AdeoKDSApplication) getApplicationContext());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutoUpdateFinishedEvent event) {
        // Creates a new dialog only when none is currently showing, so repeated events do not
        // stack dialogs.
        if (autoUpdateDialogFragment == null || autoUpdateDialogFragment.getDialog() == null || !autoUpdateDialogFragment.getDialog().isShowing()) {
            autoUpdateDialogFragment = AutoUpdateDialogFragment.newInstance(event.updateFilePath);
            autoUpdateDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    /**
     * Uses EventBus's default posting thread mode. It closes the dialog opened by startSync and
     * does nothing if none is showing.
     */
    @Subscribe
    public void onEvent(SyncFinishedEvent event) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public void startSync() {
        // Not cancelable, so the screen stays blocked until a SyncFinishedEvent arrives.
        pDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_sync), true, false);
        Intent serviceIntent = new Intent(getApplicationContext(), KdsJobIntentService.class);
        getApplicationContext().startService(serviceIntent);
    }
}
