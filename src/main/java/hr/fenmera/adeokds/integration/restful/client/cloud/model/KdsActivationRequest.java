/*
 * Pairs an activation code with a culture string. Both are given to the constructor and can be
 * replaced through the setters, and the class neither validates nor formats either value.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud.model;

public class KdsActivationRequest {

    private String ActivationCode;

    private String Culture;

    public KdsActivationRequest(String ActivationCode, String Culture) {
        this.ActivationCode = ActivationCode;
        this.Culture = Culture;
    }

    public String getActivationCode() {
        return ActivationCode;
    }

    public void setActivationCode(String activationCode) {
        ActivationCode = activationCode;
    }

    public String getCulture() {
        return Culture;
    }

    public void setCulture(String culture) {
        Culture = culture;
    }
}
