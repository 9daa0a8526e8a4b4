/*
 * Screen shown until the device is activated. The button opens an OTP dialog, which calls
 * startActivateTask with the code. ActivateTask then works against the demo or production database
 * path in the background and reports through activationCallback. On success the callback
 * initializes the application and opens MainActivity. The screen handles finished auto-updates
 * only while resumed, and it closes itself whenever the app reports activation.
 */
package hr.fenmera.adeokds.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.asynctask.ActivateTask;
import hr.fenmera.adeokds.dialog.MessageDialogFragmentOk;
import hr.fenmera.adeokds.dialog.OtpDialog;
import hr.fenmera.adeokds.dialog.dialogfragment.AutoUpdateDialogFragment;
import hr.fenmera.adeokds.events.AutoUpdateFinishedEvent;
import hr.fenmera.adeokds.util.AndroidUtil;
import hr.fenmera.adeokds.util.EventBusUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ActivationActivity extends AppCompatActivity {
    private static final String TAG = "InitActivity";
    private ProgressDialog mpDialog = null;
    private AutoUpdateDialogFragment autoUpdateDialogFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Low-profile mode dims the system bars for a kiosk-style display.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        setContentView(R.layout.activity_activation);
        Button activateButton = findViewById(R.id.buttonActivate);
        activateButton.setOnClickListener(v -> new OtpDialog().show(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventBusUtil.register(this);
        // Checked on every resume, so returning here after activation has completed just finishes
        // this screen.
        closeIfActivated();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration in onResume, so events are handled only while this screen is
        // in the foreground.
        EventBusUtil.unregister(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        AndroidUtil.dismissWithCheck(mpDialog);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AutoUpdateFinishedEvent event) {
        // Only one update dialog at a time: a new one is created only when none exists or the
        // previous one is not showing.
        if (autoUpdateDialogFragment == null || autoUpdateDialogFragment.getDialog() == null || !autoUpdateDialogFragment.getDialog().isShowing()) {
            autoUpdateDialogFragment = AutoUpdateDialogFragment.newInstance(event.updateFilePath);
            autoUpdateDialogFragment.show(getSupportFragmentManager(), TAG);
        }
    }

    public void startActivateTask(String otp, boolean demo) {
        // Indeterminate and not cancelable, so it stays up until activationCallback or onDestroy
        // dismisses it.
        mpDialog = ProgressDialog.show(this, "", getString(R.string.msg_progress_dialog_init), true, false);

        // Same file-name choice as setupDatabase uses for the same demo flag.
        String dbFilePath = getApplicationContext().getDatabasePath(getString(demo ? R.string.app_demo_db_file_name : R.string.app_production_db_file_name)).getPath();
        new ActivateTask(demo, this, otp, dbFilePath).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * On failure the message is shown in an info dialog and the user stays here to retry. On
     * success the application is initialized before MainActivity starts, because MainActivity
     * reads basicData at once.
     */
    public void activationCallback(boolean success, String title) {
        AndroidUtil.dismissWithCheck(mpDialog);
        if (!success) {
            MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.msg_alert_title_info), title);
        } else {
            getApp().initApp();

            Intent intent = new Intent(ActivationActivity.this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    private AdeoKDSApplication getApp() {
        return ((AdeoKDSApplication) getApplicationContext());
    }

    private void closeIfActivated() {
        if (getApp().isActivated()) {
            finish();
        }
    }
}
