/*
 * Data holder for one line of a POS order: its identity, name, note, quantity, position in the
 * order, target KDS type and a state id. PosModelConverter copies every field except State into an
 * OrderItemEntity and starts each converted item as UNCHANGED. Only kdsTypeIntegrationId is lower
 * camel case, which changes its JSON key under field-name mapping.
 */
package hr.fenmera.adeokds.integration.restful.server.pos.model;

public class  KdsOrderItem {

    private String IntegrationId;
    private String Name;
    private String Note;
    /**
     * A Double, so fractional quantities such as 1.5 can be held.
     */
    private Double Qty;
    private Integer AddedOrder;
    private String kdsTypeIntegrationId;
    private Integer State;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }

    public Double getQty() {
        return Qty;
    }

    public void setQty(Double qty) {
        Qty = qty;
    }

    public Integer getAddedOrder() {
        return AddedOrder;
    }

    public void setAddedOrder(Integer addedOrder) {
        AddedOrder = addedOrder;
    }

    public String getKdsTypeIntegrationId() {
        return kdsTypeIntegrationId;
    }

    public void setKdsTypeIntegrationId(String kdsTypeIntegrationId) {
        this.kdsTypeIntegrationId = kdsTypeIntegrationId;
    }

    public Integer getState() {
        return State;
    }

    public void setState(Integer state) {
        State = state;
    }
}
