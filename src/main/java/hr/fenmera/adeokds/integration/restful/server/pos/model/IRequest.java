/*
 * Marker interface with no members that request body classes implement so they share one type.
 */
package hr.fenmera.adeokds.integration.restful.server.pos.model;

public interface IRequest {

}
