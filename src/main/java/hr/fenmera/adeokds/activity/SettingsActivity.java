/*
 * Shows the app's preference screen in a fragment and rejects server port values outside 0 to
 * 65535. While the activity is between onResume and onPause, every preference change reloads the
 * app's basic data. A KDS deactivation event opens MainActivity.
 */
package hr.fenmera.adeokds.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.events.KdsDeactivatedEvent;
import hr.fenmera.adeokds.util.ParamKeys;
import hr.fenmera.adeokds.util.ValidationUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends BaseActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceChangeListener {

    private SharedPreferences mSettings;

    /**
     * The fragment attaches its own validator to the port preference and does not use the
     * activity's onPreferenceChange.
     */
    public static class AdeoKDSPreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);

            // registering value validators
            Preference kdsServerPort = findPreference(ParamKeys.KDS_SERVER_PORT);
            kdsServerPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    if (ParamKeys.KDS_SERVER_PORT.equals(preference.getKey())) {
                        // Returning false rejects the new value, so the preference keeps its old
                        // one; for example 70000 is refused.
                        return ValidationUtil.isIntNumberInRange(newValue, 0, 65535);
                    }
                    return true;
                }
            });
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new AdeoKDSPreferencesFragment())
                .commit();

        mSettings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Registering the same listener again in onResume adds no second callback, and onPause
        // unregisters it.
        mSettings.registerOnSharedPreferenceChangeListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        mSettings.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSettings.unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (ParamKeys.KDS_SERVER_PORT.equals(preference.getKey())) {
            return ValidationUtil.isIntNumberInRange(newValue, 0, 65535);
        }
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Any key change, not only the port, reloads all of the app's basic data.
        getApp().loadBasicData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(KdsDeactivatedEvent event) {
        // Opens MainActivity but does not finish this activity.
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        startActivity(intent);
    }


}
