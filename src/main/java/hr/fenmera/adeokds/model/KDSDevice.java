/*
 * Mutable holder that pairs a KDS type integration id with an IP address string. Both are set in
 * the constructor and can be replaced through setters; neither value is checked or parsed.
 */
package hr.fenmera.adeokds.model;

public class KDSDevice {

    private String kdsTypeIntegrationId;
    private String ip;

    public KDSDevice(String kdsTypeIntegrationId, String ip) {
        this.kdsTypeIntegrationId = kdsTypeIntegrationId;
        this.ip = ip;
    }

    public String getKdsTypeIntegrationId() {
        return kdsTypeIntegrationId;
    }

    public void setKdsTypeIntegrationId(String kdsTypeIntegrationId) {
        this.kdsTypeIntegrationId = kdsTypeIntegrationId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
