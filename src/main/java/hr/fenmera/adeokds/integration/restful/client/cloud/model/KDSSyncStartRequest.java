/*
 * Request naming a KDS by GUID and version string. It has only the default constructor, so callers
 * fill it through the setters, as CloudSyncServiceClient.syncStart does.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud.model;

public class KDSSyncStartRequest {

    private String KdsGuid;

    private String KdsVersion;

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
}
