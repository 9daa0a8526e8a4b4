/*
 * Bus event carrying the one OrderEntity whose on-screen view should be refreshed.
 */
package hr.fenmera.adeokds.events;

import hr.fenmera.adeokds.dao.generated.OrderEntity;

public class RefreshSingleOrderOnScreenEvent {

    public OrderEntity order = null;

    public RefreshSingleOrderOnScreenEvent(OrderEntity order) {
        this.order = order;
    }
}
