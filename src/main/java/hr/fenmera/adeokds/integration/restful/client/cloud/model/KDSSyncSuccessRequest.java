/*
 * Reports a finished sync for a KDS GUID and version, with a full-sync flag. The flag is a
 * primitive boolean and stays false unless setIsFullSynced is called;
 * CloudSyncServiceClient.syncSuccess always sets it to true.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud.model;

public class KDSSyncSuccessRequest {

    private String KdsGuid;

    private String KdsVersion;

    private boolean IsFullSynced;

    public String getKdsGuid() {
        return KdsGuid;
    }

    public void setKdsGuid(String kdsGuid) {
        KdsGuid = kdsGuid;
    }

    public String getKdsVersion() {
        return KdsVersion;
    }

    public void setKdsVersion(String kdsVersion) {
        KdsVersion = kdsVersion;
    }

    public boolean isFullSynced() {
        return IsFullSynced;
    }

    public void setIsFullSynced(boolean fullSynced) {
        IsFullSynced = fullSynced;
    }
}
