/*
 * Base dialog fragment that recolors the dialog's title divider in onStart and gives subclasses
 * typed access to the application object.
 */
package hr.fenmera.adeokds.dialog.dialogfragment;

import android.view.View;

import androidx.fragment.app.DialogFragment;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;

public class BaseDialogFragment extends DialogFragment {

    @Override
    public void onStart() {
        super.onStart();
        //get the Title Divider id and change it color
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        // Runs in onStart, after the dialog exists; when the theme has no divider view the lookup
        // gives null and nothing changes.
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.theme_main_color));
        }
    }

    protected AdeoKDSApplication getApp(){
        return (AdeoKDSApplication)getActivity().getApplicationContext();
    }

}
