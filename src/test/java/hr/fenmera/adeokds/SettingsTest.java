/*
 * Opens the settings screen and types values as a user would, checking that accepted values reload
 * the application's basic data and that refused values leave it as it was. The second test checks
 * the parameter manager's typed getters on missing and mistyped values, and that loading the basic
 * data logs such a value and carries on. enter is the one helper: it clicks a preference open,
 * fills its text field, presses OK and runs the main looper so the change is handled before the
 * test reads it.
 */
package hr.fenmera.adeokds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;

import hr.fenmera.adeokds.activity.SettingsActivity;
import hr.fenmera.adeokds.exception.ParameterNotFoundException;
import hr.fenmera.adeokds.exception.ParameterTypeMismatchException;
import hr.fenmera.adeokds.manager.IParamManager;
import hr.fenmera.adeokds.model.DisplayNameType;
import hr.fenmera.adeokds.util.BasicData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The settings screen, and the parameter rules the basic data rests on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Opens a setting's dialog, types the value and presses OK, as a user does. */
    private static void enter(PreferenceFragment fragment, String key, String value) {
        EditTextPreference preference = (EditTextPreference) fragment.findPreference(key);
        // performClick opens the preference's dialog, which getDialog then returns.
        preference.performClick(fragment.getPreferenceScreen());
        preference.getEditText().setText(value);
        ((AlertDialog) preference.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void changedSettingsReloadTheBasicDataAndAPortOutOfRangeIsRefused() throws Exception {
        AdeoKDSApplication app = KdsTestSupport.activate(false, true);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        try {
            // The preferences fragment sits in the activity's content view.
            PreferenceFragment fragment = (PreferenceFragment) settings.get().getFragmentManager().findFragmentById(android.R.id.content);
            enter(fragment, "kds_server_port", "65535");
            enter(fragment, "kds_num_of_columns_to_display", "3");
            enter(fragment, "kds_max_num_of_rows_to_display", "5");
            enter(fragment, "display_name_type", "3");
            BasicData data = app.getBasicData();
            assertEquals(65535, data.getKdsServerPort());
            // 3 columns by 5 rows gives at most 15 orders on screen.
            assertEquals(15, app.getMaxNumOfOrdersToShow());
            assertEquals(DisplayNameType.USERNAME, data.getDisplayNameType());

            // 65536 is one above the largest TCP port, so it is refused: the basic data and the
            // stored preference text both keep 65535.
            enter(fragment, "kds_server_port", "65536");
            assertEquals(65535, app.getBasicData().getKdsServerPort());
            assertEquals("65535", ((EditTextPreference) fragment.findPreference("kds_server_port")).getText());

            // 7 is none of the name types set above, and the result is FIRST_NAME.
            enter(fragment, "display_name_type", "7");
            assertEquals(DisplayNameType.FIRST_NAME, app.getBasicData().getDisplayNameType());
        } finally {
            settings.pause().stop().destroy();
        }
    }

    @Test
    public void missingOrMistypedParametersAreRefusedAndTheAppReportsThem() throws Exception {
        AdeoKDSApplication app = KdsTestSupport.activate(true, true);
        IParamManager params = app.getParamManager();
        params.saveOrUpdateParam("kds_is_active", "yes");
        // 3000000000 is larger than Integer.MAX_VALUE (2147483647), so the integer getter can't
        // take it; "yes" is not a number for the long getter.
        params.saveOrUpdateParam("kds_main_port", "3000000000");

        assertThrows(ParameterTypeMismatchException.class, () -> params.getLongParam("kds_is_active"));
        assertThrows(ParameterTypeMismatchException.class, () -> params.getIntegerParam("kds_main_port"));
        // A missing key throws unless the call gives a default, which is then returned.
        assertThrows(ParameterNotFoundException.class, () -> params.getLongParam("missing"));
        assertThrows(ParameterNotFoundException.class, () -> params.getStringParam("missing"));
        assertEquals("fallback", params.getStringParam("missing", "fallback"));

        // Loading the basic data keeps going and reports the bad parameter.
        ShadowLog.clear();
        app.loadBasicData();
        assertTrue(ShadowLog.getLogsForTag("Crashlytics").stream()
                .anyMatch(item -> item.msg.equals("log Parameter with key=kds_is_active is not of type long.")));
    }
}
