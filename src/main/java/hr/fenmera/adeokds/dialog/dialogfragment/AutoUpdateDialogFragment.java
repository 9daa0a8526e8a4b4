/*
 * Offers an update package for installation. onCreateDialog reads the file path from the arguments
 * set by newInstance, builds an ACTION_VIEW intent typed as an Android package archive, and
 * returns a non-cancelable dialog whose OK button logs an analytics event and then starts that
 * intent. Below API 24 the intent carries a plain file Uri. From API 24 on it carries a
 * FileProvider content Uri, with read access granted to every app that can handle the intent.
 */
package hr.fenmera.adeokds.dialog.dialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.util.AndroidUtil;
import hr.fenmera.adeokds.util.LoggingUtil;

import java.io.File;
import java.util.List;

public class AutoUpdateDialogFragment extends BaseDialogFragment {

    public static String TAG = AutoUpdateDialogFragment.class.getSimpleName();
    private static final String ARG_UPDATE_FILE_PATH = "update_file_path";

    /**
     * Filled from the arguments each time onCreateDialog runs.
     */
    private String mUpdateFilePath = null;

    public static AutoUpdateDialogFragment newInstance(String updateFilePath){
        AutoUpdateDialogFragment f = new AutoUpdateDialogFragment();
        // Kept in the arguments, so a fragment recreated after a rotation or restart has it too.
        Bundle args = new Bundle();
        args.putString(ARG_UPDATE_FILE_PATH, updateFilePath);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path comes from the arguments that newInstance sets.
        mUpdateFilePath = getArguments().getString(ARG_UPDATE_FILE_PATH);
        File file = new File(mUpdateFilePath);

        if (AndroidUtil.isApiLowerThen24()) {
            // if API < 24 use Uri.fromFile(file) as URI for install
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }else{
            // if API >= 24 use FileProvider for sharing your app file
            Uri fileURI = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".fileprovider", file);

            //Install shared file
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(fileURI, "application/vnd.android.package-archive");

            // Each activity that can open the intent is granted read and write access to the Uri
            // directly, on top of the read flag carried by the intent itself.
            List<ResolveInfo> resInfoList =
                    getContext().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                getContext().grantUriPermission(packageName, fileURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }

        return (new AlertDialog.Builder(getActivity()))
                .setCancelable(false)
                .setTitle(getContext().getString(R.string.auto_update_dialog_title))
                .setMessage(getContext().getString(R.string.auto_update_dialog_message))
                .setPositiveButton(getContext().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The event is logged before the installer is started, so it is recorded
                        // even if starting the activity fails.
                        LoggingUtil.logAutoUpdateAcceptedAnalyticsEvent(getContext());
                        getContext().startActivity(intent);
                    }
                })
                .create();
    }
}
