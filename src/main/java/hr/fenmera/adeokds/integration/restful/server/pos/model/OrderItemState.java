/*
 * Item states with integer ids 0 to 3. fromId scans values() in order and returns null for an
 * unknown id, for example fromId(7).
 */
package hr.fenmera.adeokds.integration.restful.server.pos.model;

public enum  OrderItemState {

    UNCHANGED(0),
    CHANGED(1),
    REMOVED(2),
    READY_ON_SLAVE_KDS(3),
    ;

    private int id;

    private OrderItemState(int id) {
        this.id = id;
    }

    public static OrderItemState fromId(int id) {
        for(OrderItemState state : OrderItemState.values()) {
            if(state.getId() == id) return state;
        }
        return null;
    }

    public int getId() {
        return id;
    }
}
