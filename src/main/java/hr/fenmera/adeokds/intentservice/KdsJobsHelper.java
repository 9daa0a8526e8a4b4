/*
 * Implements the individual background jobs: cloud sync, deletion of old orders, and download of
 * an application update. The update path asks the cloud service whether a newer version exists. It
 * reuses an earlier downloaded file when its MD5 matches, otherwise downloads the file, and
 * finally checks the file's MD5 against the server value. The network steps each try up to three
 * times in a row and give up by logging, never by throwing. Download, cache check and path
 * building all pick the same folder by API level, so a file written by one is found by the others.
 */
package hr.fenmera.adeokds.intentservice;

import android.content.Context;
import android.util.Pair;

import hr.fenmera.adeokds.AdeoKDSApplication;
import hr.fenmera.adeokds.R;
import hr.fenmera.adeokds.dao.filter.OrderEntityFilter;
import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.exception.AdeoKDSException;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.CheckForKdsApplicationUpdateRequest;
import hr.fenmera.adeokds.integration.restful.client.cloud.model.CheckForKdsApplicationUpdateResponse;
import hr.fenmera.adeokds.integration.restful.client.cloud.sync.ICloudSyncServiceClient;
import hr.fenmera.adeokds.util.AndroidUtil;
import hr.fenmera.adeokds.util.LoggingUtil;
import hr.fenmera.adeokds.util.Md5Util;
import hr.fenmera.adeokds.util.ParamKeys;
import hr.fenmera.adeokds.util.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.List;

public class KdsJobsHelper {
    private static final String TAG = "PosJobsHelper";

    /**
     * Runs start, full cloud-to-local sync and success as one attempt, and any exception restarts
     * the attempt from syncStart. After three failures in a row retryCount reaches 3, the last
     * exception is logged and the method returns normally, so callers never see the failure.
     */
    public static void doSynchronizationJob(ICloudSyncServiceClient cloudSyncService) {
        int retryCount = 0;
        do {
            try {
                cloudSyncService.syncStart();
                cloudSyncService.syncAllCloudToLocal(false);
                cloudSyncService.syncSuccess();
                break;
            } catch (Exception ex) {
                if (++retryCount == 3) {
                    LoggingUtil.e(TAG, ex.getMessage(), ex);
                    break;
                }
            }
        } while (true);
    }

    /**
     * Job for deleting old orders.
     * If certain time interval passed automatically delete old orders.
     *
     * @param kdsApplication
     * @throws AdeoKDSException
     */
    public static void doOldReceiptsDeleteJob(AdeoKDSApplication kdsApplication) throws AdeoKDSException {
        // The age limit comes from a resource: with a value of 60 and a run at 10:00, the cutoff
        // is 9:00 and orders created before it are selected.
        final int DELETE_ORDER_OLDER_THAN_MINUTES = kdsApplication.getResources().getInteger(R.integer.delete_order_older_than_minutes);

        // orders created before this moment are deleted:
        Calendar deleteDateTime = Calendar.getInstance();
        deleteDateTime.add(Calendar.MINUTE, -DELETE_ORDER_OLDER_THAN_MINUTES);

        OrderEntityFilter filter = new OrderEntityFilter();
        filter.setBeforeCreationDateTime(deleteDateTime.getTime());

        List<OrderEntity> orders = kdsApplication.getRepositoryProvider().getOrderRepository().find(filter);
        // The delete is skipped when nothing matched; repository errors are not caught here and
        // reach KdsJobs, which logs them.
        if (!orders.isEmpty()) {
            kdsApplication.getRepositoryProvider().getOrderRepository().delete(orders.toArray(new OrderEntity[0]));
        }
    }


    /**
     * Downloads the APK from the URL stored in the CURRENT_VERSION_APK_URL parameter, without
     * asking the cloud service and without any MD5 check. Returns (true, absolute path) on
     * success; a missing URL, a failed download or any exception gives (false, null).
     */
    public static Pair<Boolean, String> doDownloadUpdateJob(AdeoKDSApplication kdsApplication) {
        String url = kdsApplication.getParamManager().getStringParam(ParamKeys.CURRENT_VERSION_APK_URL, null);

        try {
            String fileName;
            if (StringUtils.isNullOrEmpty(url)) {
                LoggingUtil.e(TAG, new AdeoKDSException("No download URL in service reponse"));
                return new Pair<>(false, null);
            }
            fileName = KdsJobsHelper.downloadUpdateFile(url, kdsApplication);


            if (StringUtils.isNullOrEmpty(fileName)) {
                LoggingUtil.e(TAG, new AdeoKDSException("Error occurred during update download"));
                return new Pair<>(false, null);
            }

            String updateFilePath;
            // Must match where downloadUpdateFile wrote the file: the internal app files folder
            // below API 24, the app's external files folder otherwise.
            if (AndroidUtil.isApiLowerThen24()) {
                updateFilePath = kdsApplication.getFilesDir().getAbsolutePath() + "/" + fileName;
            } else {
                File sharedDownloadFolder = kdsApplication.getExternalFilesDir(null);
                File apkFile = new File(sharedDownloadFolder, fileName);
                updateFilePath = apkFile.getAbsolutePath();
            }

            return new Pair<>(true, updateFilePath);
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }

        return new Pair<>(false, null);
    }

    /**
     * Job for downloading application update.
     * This job downloads APK and puts it in the application files folder.
     *
     * @param kdsApplication
     * @return Pair first: true if update is downloaded and saved
     *             second: update file path
     */
    public static Pair<Boolean, String> doAutoUpdateJob(AdeoKDSApplication kdsApplication) {
        // The installed version is sent as text together with the KDS integration id, or an empty
        // id when basic data is not loaded yet.
        String currentVersion = String.valueOf(AndroidUtil.getPosVersion());
        CheckForKdsApplicationUpdateResponse response = KdsJobsHelper.checkForApplicationUpdateResponse(kdsApplication,
                kdsApplication.getBasicData() != null && kdsApplication.getBasicData().getKdsIntegrationId() != null ?
                kdsApplication.getBasicData().getKdsIntegrationId() : "", currentVersion);
        // Null means the check failed after its retries or returned nothing; both cases were
        // already logged by checkForApplicationUpdateResponse.
        if (response == null) {
            return new Pair<>(false, null);
        }

        try {
            if (!response.getNewVersionExists()) {
                return new Pair<>(false, null);
            }

            if (StringUtils.isNullOrEmpty(response.getUrl())) {
                LoggingUtil.e(TAG, new AdeoKDSException("No download URL in service reponse"));
                return new Pair<>(false, null);
            }

            // Check if file with same MD5 already downloaded. If so, don't download anymore...
            String fileName;
            // Skips the download when a file with the same name already exists locally with the
            // server's MD5, for example when an earlier run already fetched the same APK.
            Pair<Boolean, String> alreadyDownloadedRes = checkIfFileAlreadyDownloaded(
                    response.getUrl(), response.getFileMd5Hash(), kdsApplication);
            if (alreadyDownloadedRes.first) {
                fileName = alreadyDownloadedRes.second;
            } else {
                fileName = KdsJobsHelper.downloadUpdateFile(response.getUrl(), kdsApplication);
            }

            if (StringUtils.isNullOrEmpty(fileName)) {
                LoggingUtil.e(TAG, new AdeoKDSException("Error occurred during update download"));
                return new Pair<>(false, null);
            }

            String updateFilePath;
            if (AndroidUtil.isApiLowerThen24()) {
                updateFilePath = kdsApplication.getFilesDir().getAbsolutePath() + "/" + fileName;
            } else {
                File sharedDownloadFolder = kdsApplication.getExternalFilesDir(null);
                File apkFile = new File(sharedDownloadFolder, fileName);
                updateFilePath = apkFile.getAbsolutePath();
            }

            // The file is verified whether it came from the cache check or from a fresh download,
            // comparing hex digests case-insensitively, so a corrupted or partial file yields
            // (false, null) and no update event.
            String calculateMd5 = Md5Util.MD5Hex(updateFilePath);
            if (!Md5Util.MD5Hex(updateFilePath).equalsIgnoreCase(response.getFileMd5Hash())) {
                String errorMsg = String.format("MD5 hash compare failed. Downloaded file MD5:%s, received MD5:%s.", calculateMd5, response.getFileMd5Hash());
                LoggingUtil.e(TAG, new AdeoKDSException(errorMsg));
                return new Pair<>(false, null);
            }

            return new Pair<>(true, updateFilePath);
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }

        return new Pair<>(false, null);
    }

    /**
     * Calls the cloud update check up to three times in a row. After three exceptions it logs the
     * last one and clears notifyIfError, so the extra null-result message is written only when the
     * call itself returned null without throwing.
     */
    private static CheckForKdsApplicationUpdateResponse checkForApplicationUpdateResponse(AdeoKDSApplication kdsApplication,String srcPosId, String destPosVersion) {
        CheckForKdsApplicationUpdateRequest checkUpdateReq = new CheckForKdsApplicationUpdateRequest(srcPosId, destPosVersion);
        CheckForKdsApplicationUpdateResponse res = null;
        boolean notifyIfError = true;
        int retryCount = 0;

        do {
            try {
                res = kdsApplication.getCloudService().CheckForKDSApplicationUpdate(checkUpdateReq);
                break;
            } catch (Exception ex) {
                if (++retryCount == 3) {
                    LoggingUtil.e(TAG, ex.getMessage(), ex);
                    notifyIfError = false;
                    break;
                }
            }
        } while (true);

        if (res == null && notifyIfError) {
            AdeoKDSException ex = new AdeoKDSException(kdsApplication.getString(R.string.check_update_call_returned_null));
            LoggingUtil.e(TAG, ex.getMessage(), ex);
        }
        return res;
    }

    /**
     * Fetches downloadUrl over HTTP and streams it in 4 KiB chunks into a file named after the
     * URL's last path segment, in the same API-dependent folder the other methods read from. A
     * non-200 status is thrown as an exception so that it counts as a failed attempt; after the
     * third failure the method logs and returns null.
     */
    private static String downloadUpdateFile(String downloadUrl, AdeoKDSApplication kdsApplication) {
        String fileName = null;
        int retryCount = 0;
        do {
            try {
                URL url = new URL(downloadUrl);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                int httpCode = connection.getResponseCode();
                if (httpCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream(); // this will be useful to download the file
                    // Everything after the last slash becomes the file name, so a URL ending in
                    // /builds/kds.apk gives kds.apk, and a URL with no slash is used whole.
                    fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);

                    FileOutputStream fos;
                    // opening a new FileOutputStream to save file into file system
                    if (AndroidUtil.isApiLowerThen24()) {
                        // Below API 24 the file goes into the internal files folder through
                        // openFileOutput; from API 24 it goes into the app-specific external files
                        // folder.
                        fos = kdsApplication.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                    } else {
                        File sharedDownloadFolder = kdsApplication.getExternalFilesDir(null);
                        File apkFile = new File(sharedDownloadFolder, fileName);
                        fos = new FileOutputStream(apkFile);
                    }

                    int bufferSize = 4 * 1024;
                    byte[] buffer = new byte[bufferSize];
                    int len;
                    while ( (len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                    }

                    fos.close();
                    is.close();
                    connection.disconnect();
                } else {
                    String errorMessage = "Download return http code:" + httpCode + "for url=" + downloadUrl;
                    throw new AdeoKDSException(errorMessage);
                }
                // Reached only after a complete write, which ends the retry loop.
                break;
            } catch (Exception ex) {
                if (++retryCount == 3) {
                    LoggingUtil.e(TAG, ex);
                    // the file of a failed download is no update
                    fileName = null;
                    break;
                }
            }
        } while (true);

        return fileName;
    }

    /**
     * Looks for a local file named after the URL's last segment and compares its MD5 with md5Hash,
     * ignoring case. Returns (true, file name) only on a match; a missing file, a different hash
     * or any exception gives (false, null), which makes the caller download again.
     */
    private static Pair<Boolean, String> checkIfFileAlreadyDownloaded(String downloadUrl, String md5Hash, AdeoKDSApplication kdsApplication) {
        Boolean result = false;
        String fileName = null;

        try {
            fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
            String localFilePath;

            if (AndroidUtil.isApiLowerThen24()) {
                localFilePath = kdsApplication.getFilesDir().getAbsolutePath() + "/" + fileName;
            } else {
                File sharedDownloadFolder = kdsApplication.getExternalFilesDir(null);
                localFilePath = sharedDownloadFolder.getAbsolutePath() + "/" + fileName;
            }

            if (AndroidUtil.fileExists(localFilePath)) {
                String localFileMd5Hash = Md5Util.MD5Hex(localFilePath);
                if (localFileMd5Hash.equalsIgnoreCase(md5Hash)) {
                    result = true;
                }
            }
        } catch (Exception ex) {
            LoggingUtil.e(TAG, ex);
        }

        return new Pair<Boolean, String>(result, result ? fileName : null);
    }

}
