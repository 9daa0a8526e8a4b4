/*
 * Shows a modal dialog with a title, a message and a single OK button. Callers either use show,
 * which attaches a listener that only dismisses the dialog, or call newInstance with their own
 * listener and show the fragment themselves. Title and message travel in the fragment arguments
 * and are read back in onCreateDialog when the framework builds the dialog, while the listener
 * lives only in a field.
 */
package hr.fenmera.adeokds.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import hr.fenmera.adeokds.R;

public class MessageDialogFragmentOk extends DialogFragment {

    /**
     * Used as the fragment tag by show, so the shown dialog can be found again in the
     * FragmentManager under this name.
     */
    public static String TAG = MessageDialogFragmentOk.class.getSimpleName();
    private static final String ARG_TITLE = "title";
    private static final String ARG_MESSAGE = "message";

    private String mTitle;
    private String mMessage;
    // Not kept across a recreation; the OK button then only closes the dialog.
    private DialogInterface.OnClickListener mOnPositiveClickListener;

    public static void show(FragmentManager fm, String title, String message) {
        MessageDialogFragmentOk messageDialogFragmentOk = newInstance(title, message, getDefaultListener());
        messageDialogFragmentOk.show(fm, TAG);
    }

    public static MessageDialogFragmentOk newInstance(String title, String message, DialogInterface.OnClickListener onPositiveClickListener){
        MessageDialogFragmentOk f = new MessageDialogFragmentOk();
        // Title and message are kept in the arguments, so a recreated dialog shows them too.
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        f.setArguments(args);
        f.mOnPositiveClickListener = onPositiveClickListener;
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The fragment and the builder are both made non-cancelable, so Back and touches outside
        // the dialog leave it open and the OK button is the way out.
        this.setCancelable(false);
        // getArguments() is non-null only when the fragment was made through newInstance; a
        // fragment built any other way fails here.
        mTitle = getArguments().getString(ARG_TITLE);
        mMessage = getArguments().getString(ARG_MESSAGE);

        return (new AlertDialog.Builder(getActivity()))
                .setCancelable(false)
                .setTitle(mTitle)
                .setMessage(mMessage)
                .setPositiveButton(R.string.ok, mOnPositiveClickListener)
                .create();
    }

    private static DialogInterface.OnClickListener getDefaultListener() {
        return new  DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        };
    }
}
