/*
 * Two sort choices: creation date ascending, or closed date descending.
 */
package hr.fenmera.adeokds.dao.filter;

public enum Sort {
    CREATION_DATE_ASC,
    CLOSED_DATE_DESC;
}
