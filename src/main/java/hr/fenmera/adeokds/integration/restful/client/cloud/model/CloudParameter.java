/*
 * A plain key/value pair of strings whose fields stay null until set. CloudSyncServiceClient turns
 * each one into a local parameter matched by its key.
 */
package hr.fenmera.adeokds.integration.restful.client.cloud.model;

public class CloudParameter {

    private String Key;

    private String Value;

    public CloudParameter() {
    }

    public String getKey() {
        return Key;
    }

    public void setKey(String key) {
        Key = key;
    }

    public String getValue() {
        return Value;
    }

    public void setValue(String value) {
        Value = value;
    }
}
