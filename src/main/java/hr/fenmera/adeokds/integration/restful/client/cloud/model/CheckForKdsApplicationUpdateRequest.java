/*
 * Carries a KDS identifier and a version as two strings. Both are set by the constructor and can
 * be replaced later through the setters, and nothing here checks either value.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud.model;

public class CheckForKdsApplicationUpdateRequest {

    private String KdsGuid;

    private String KdsVersion;

    public CheckForKdsApplicationUpdateRequest(String KdsGuid, String KdsVersion) {
        this.KdsGuid = KdsGuid;
        this.KdsVersion = KdsVersion;
    }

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
