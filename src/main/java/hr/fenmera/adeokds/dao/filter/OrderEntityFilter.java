/*
 * Holds optional query criteria for orders. Every field uses a nullable wrapper type, so each
 * criterion can be left unset. Most setters return this so calls can be chained. The two setters
 * for the creation-date bounds return void, so they must be called as separate statements.
 */
package hr.fenmera.adeokds.dao.filter;

import java.util.Date;

public class OrderEntityFilter {

    private Long id;
    private String integrationId;
    private Integer state;
    private Date creationDateTime;
    private Date closeDateTime;
    private Date lastModificationRequestDateTime;
    private Boolean isClosed;
    private Date afterCreationDateTime;
    private Date beforeCreationDateTime;

    public Long getId() {
        return id;
    }

    /**
     * Returning this lets a filter be built in one expression, such as new
     * OrderEntityFilter().setState(s).setClosed(true).
     */
    public OrderEntityFilter setId(Long id) {
        this.id = id;
        return this;

    }

    public String getIntegrationId() {
        return integrationId;
    }

    public OrderEntityFilter setIntegrationId(String integrationId) {
        this.integrationId = integrationId;
        return this;
    }

    public Integer getState() {
        return state;
    }

    public OrderEntityFilter setState(Integer state) {
        this.state = state;
        return this;
    }

    public Date getCreationDateTime() {
        return creationDateTime;
    }

    public OrderEntityFilter setCreationDateTime(Date creationDateTime) {
        this.creationDateTime = creationDateTime;
        return this;
    }

    public Date getCloseDateTime() {
        return closeDateTime;
    }

    public OrderEntityFilter setCloseDateTime(Date closeDateTime) {
        this.closeDateTime = closeDateTime;
        return this;
    }

    public Date getLastModificationRequestDateTime() {
        return lastModificationRequestDateTime;
    }

    public OrderEntityFilter setLastModificationRequestDateTime(Date lastModificationRequestDateTime) {
        this.lastModificationRequestDateTime = lastModificationRequestDateTime;
        return this;
    }

    /**
     * The accessor pair for isClosed is named getClosed/setClosed rather than isClosed. This
     * matters for any code that finds properties by name.
     */
    public Boolean getClosed() {
        return isClosed;
    }

    /**
     * Takes a Boolean, so null leaves the closed state unset, while true and false set it.
     */
    public OrderEntityFilter setClosed(Boolean closed) {
        isClosed = closed;
        return this;
    }

    public Date getAfterCreationDateTime() {
        return afterCreationDateTime;
    }

    /**
     * Returns void, unlike the chainable setters, so it cannot appear in the middle of a setter
     * chain.
     */
    public void setAfterCreationDateTime(Date afterCreationDateTime) {
        this.afterCreationDateTime = afterCreationDateTime;
    }

    public Date getBeforeCreationDateTime() {
        return beforeCreationDateTime;
    }

    /**
     * Also returns void; set it in its own statement after any chained calls.
     */
    public void setBeforeCreationDateTime(Date beforeCreationDateTime) {
        this.beforeCreationDateTime = beforeCreationDateTime;
    }
}
