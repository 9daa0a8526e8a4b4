/*
 * Data holder for an order as the POS sends it, with its items nested as a list of KdsOrderItem.
 * Field names begin with capitals, so field-name JSON mapping, as Gson does by default, expects
 * keys such as IntegrationId and PosUserUsername. The item list field alone is lower camel case.
 * PosModelConverter reads every getter here to build an OrderEntity, parses Date and Time, and
 * converts the list element by element.
 */
package hr.fenmera.adeokds.integration.restful.server.pos.model;

import java.util.List;

public class KdsOrder {

    private String IntegrationId;
    private String PosId;
    private String PosIntegrationId;
    /**
     * Order is copied to the entity's receipt order and Number to its receipt number.
     */
    private Integer Order;
    private String Number;
    /**
     * Date is parsed with the pattern yyyyMMdd and Time with HH:mm:ss; a null or empty value is
     * not parsed at all.
     */
    private String Date;
    private String Time;
    private String PosUserFirstName;
    private String PosUserLastName;
    private String PosUserUsername;
    private String PrintRemark;
    /**
     * Numeric state id; OrderState.fromId maps 0, 1 and 2 to DRAFTED, FINALIZED and CANCELED and
     * returns null for any other value.
     */
    private Integer State;

    /**
     * Must be non-null before conversion, since PosModelConverter iterates it directly.
     */
    private List<KdsOrderItem> kdsOrderItemList;

    public String getIntegrationId() {
        return IntegrationId;
    }

    public void setIntegrationId(String integrationId) {
        IntegrationId = integrationId;
    }

    public String getPosId() {
        return PosId;
    }

    public void setPosId(String posId) {
        PosId = posId;
    }

    public String getPosIntegrationId() {
        return PosIntegrationId;
    }

    public void setPosIntegrationId(String posIntegrationId) {
        PosIntegrationId = posIntegrationId;
    }

    public Integer getOrder() {
        return Order;
    }

    public void setOrder(Integer order) {
        Order = order;
    }

    public String getNumber() {
        return Number;
    }

    public void setNumber(String number) {
        Number = number;
    }

    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        Time = time;
    }

    public String getPosUserFirstName() {
        return PosUserFirstName;
    }

    public void setPosUserFirstName(String posUserFirstName) {
        PosUserFirstName = posUserFirstName;
    }

    public String getPosUserLastName() {
        return PosUserLastName;
    }

    public void setPosUserLastName(String posUserLastName) {
        PosUserLastName = posUserLastName;
    }

    public String getPosUserUsername() {
        return PosUserUsername;
    }

    public void setPosUserUsername(String posUserUsername) {
        PosUserUsername = posUserUsername;
    }

    public String getPrintRemark() {
        return PrintRemark;
    }

    public void setPrintRemark(String printRemark) {
        PrintRemark = printRemark;
    }

    public Integer getState() {
        return State;
    }

    public void setState(Integer state) {
        State = state;
    }

    public List<KdsOrderItem> getKdsOrderItemList() {
        return kdsOrderItemList;
    }

    public void setKdsOrderItemList(List<KdsOrderItem> kdsOrderItemList) {
        this.kdsOrderItemList = kdsOrderItemList;
    }
}
