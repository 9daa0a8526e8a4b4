/*
 * Asks the user for a one-time code in a non-cancelable dialog and passes it to
 * ActivationActivity.startActivateTask when Activate is pressed. show builds the input field, the
 * dialog and its two buttons, then disables Activate. OtpTextWatcher shares the actBtn field with
 * show and turns the button back on only while the text is exactly nine characters long. Cancel
 * only dismisses the dialog.
 */
package hr.fenmera.adeokds.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.activity.ActivationActivity;

public class OtpDialog {

    private Button actBtn;
    private ActivationActivity mActivationActivity;

    public void show(ActivationActivity activationActivity) {
        mActivationActivity = activationActivity;

        final EditText otpCodeEt = new EditText(mActivationActivity);
        otpCodeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Only digits and '-' can be typed, so a code such as 1234-5678, which is nine characters
        // with the hyphen, enables Activate.
        otpCodeEt.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
        otpCodeEt.addTextChangedListener(new OtpTextWatcher());

        AlertDialog.Builder builderSingle =
                new AlertDialog.Builder(mActivationActivity);

        builderSingle.setCancelable(false);

        builderSingle
                .setTitle(R.string.otp_dialog_title)
                .setView(otpCodeEt)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton(R.string.otp_dialog_activate, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mActivationActivity.startActivateTask(otpCodeEt.getText().toString(), false);
                    }
                });

        AlertDialog dialog = builderSingle.create();
        dialog.show();

        // The platform may have no view with this id, so the divider is recolored only when the
        // lookup finds one.
        int dividerId = mActivationActivity.getResources().getIdentifier("titleDivider", "id", "android");
        View divider = dialog.findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(mActivationActivity.getResources().getColor(R.color.theme_main_color));
        }

        // disable activate button
        actBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        actBtn.setEnabled(false);
    }

    private class OtpTextWatcher implements TextWatcher {

        @Override
        public void afterTextChanged(Editable editable) {
            // Enabled only at exactly nine characters: eight or ten leave the button disabled, and
            // deleting back below nine disables it again.
            actBtn.setEnabled(editable.length() == 9);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

    }
}
