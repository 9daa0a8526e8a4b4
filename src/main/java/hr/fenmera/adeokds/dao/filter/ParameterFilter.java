/*
 * Nullable query criteria for parameters by id, key or value. Every setter returns this, so a
 * filter can be built in one expression such as new ParameterFilter().setKey(k).setValue(v).
 */
package hr.fenmera.adeokds.dao.filter;

public class ParameterFilter {

    private Long id;
    private String key;
    private String value;

    public Long getId() {
        return id;
    }

    public ParameterFilter setId(Long id) {
        this.id = id;
        return this;

    }

    public String getKey() {
        return key;
    }

    public ParameterFilter setKey(String key) {
        this.key = key;
        return this;
    }

    public String getValue() {
        return value;
    }

    public ParameterFilter setValue(String value) {
        this.value = value;
        return this;
    }
}
