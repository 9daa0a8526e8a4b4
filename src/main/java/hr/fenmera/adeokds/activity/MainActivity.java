/*
 * Home screen of the display. It sends the user to activation when needed; otherwise it starts the
 * two server services and shows the KDS name. View orders opens the main-KDS or secondary order
 * screen by role, or warns when the KDS is deactivated. Clean all asks for confirmation first. The
 * menu opens settings or starts a sync.
 */
package hr.fenmera.adeokds.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.dialog.MessageDialogFragmentOk;
import hr.fenmera.adeokds.service.ServerRequestHandlerService;
import hr.fenmera.adeokds.service.ServerService;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Finishes this activity when the device is not activated. The isFinishing check then
        // skips the layout, the services and the basicData read, which would be null before
        // activation.
        checkIsActivated(false);
        if (!isFinishing()) {
            setContentView(R.layout.activity_main);
            // Runs on each creation. For a service that is already running, startService delivers
            // a new start command and does not create a second instance.
            startService(new Intent(getApplicationContext(), ServerService.class));
            startService(new Intent(getApplicationContext(), ServerRequestHandlerService.class));

            TextView kdsNameTV = findViewById(R.id.kds_name);
            Button viewOrders = findViewById(R.id.view_orders_button);
            Button cleanAllOrders = findViewById(R.id.clean_all_order_title);

            kdsNameTV.setText("KDS: " + getApp().getBasicData().getKdsName());

            viewOrders.setOnClickListener(this);
            cleanAllOrders.setOnClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.kds, menu);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.action_bar_default)));
        // Stored in the protected field inherited from BaseActivity.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_app_settings:
                Intent i = new Intent(this, SettingsActivity.class);
                startActivity(i);
                return true;
            case R.id.menu_sync_last_success:
                startSync();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.view_orders_button:
                // The active flag is checked before the role, so a deactivated KDS never reaches
                // either orders screen.
                if (getApp().getBasicData().isKdsIsActive()) {
                    if (getApp().getBasicData().isKdsIsMain()) {
                        startActivity(new Intent(getApplicationContext(), OrdersMainKdsActivity.class));
                    } else {
                        startActivity(new Intent(getApplicationContext(), OrdersActivity.class));
                    }
                } else {
                    MessageDialogFragmentOk.show(getSupportFragmentManager(), getString(R.string.msg_alert_title_info), getString(R.string.msg_kds_deactivated));
                }
                break;
            case R.id.clean_all_order_title:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.msg_delete_order_title))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // cleanAllOrders returns false on failure, which shows a toast;
                                // success gives no feedback.
                                if (!getApp().getKdsManager().cleanAllOrders()) {
                                    Toast.makeText(MainActivity.this, getString(R.string.msg_clean_all_orders_failed), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        })
                ;
                builder.show();
                break;
        }
    }

    /**
     * stayHere set to true suppresses the redirect. CLEAR_TOP removes screens above an existing
     * ActivationActivity instead of stacking a new one.
     */
    private void checkIsActivated(boolean stayHere) {
        if (!getApp().isActivated() && !stayHere) {
            Intent intent = new Intent(this, ActivationActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }
}
