/*
 * Order states with integer ids 0 to 2. fromId finds the constant by a linear scan and returns
 * null when no id matches.
 */
package hr.fenmera.adeokds.integration.restful.server.pos.model;

public enum OrderState {

    DRAFTED(0),
    FINALIZED(1),
    CANCELED(2),
    ;

    private int id;

    private OrderState(int id) {
        this.id = id;
    }

    public static OrderState fromId(int id) {
        for(OrderState state : OrderState.values()) {
            if(state.getId() == id) return state;
        }
        return null;
    }

    public int getId() {
        return id;
    }
}
