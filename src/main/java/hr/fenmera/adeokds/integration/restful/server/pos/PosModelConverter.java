/*
 * Turns an incoming POS order model into persistence entities by copying it field by field into a
 * new OrderEntity, with one new OrderItemEntity per item. The order converter calls the item
 * converter once for each item, in list order. It then attaches the results to a freshly emptied
 * item list on the entity. Date and time arrive as strings and are parsed with the two shared
 * formatters, and either one is left unset when its string is empty.
 */
package hr.fenmera.adeokds.integration.restful.server.pos;

import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.integration.restful.server.pos.model.KdsOrder;
import hr.fenmera.adeokds.integration.restful.server.pos.model.KdsOrderItem;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderItemState;
import hr.fenmera.adeokds.util.DateTimeUtil;
import hr.fenmera.adeokds.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PosModelConverter {

    /**
     * Date strings are compact year-month-day digits; time strings use 24-hour
     * hours:minutes:seconds.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    private final static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

    public static OrderEntity convert(KdsOrder posOrder) {

        OrderEntity orderEntity = new OrderEntity();

        orderEntity.setIntegrationId(posOrder.getIntegrationId());
        orderEntity.setPosId(posOrder.getPosId());
        orderEntity.setPosIntegrationId(posOrder.getPosIntegrationId());
        orderEntity.setReceiptOrder(posOrder.getOrder());
        orderEntity.setReceiptNumber(posOrder.getNumber());
        orderEntity.setPosUserUsername(posOrder.getPosUserUsername());
        orderEntity.setPosUserFirstName(posOrder.getPosUserFirstName());
        orderEntity.setPosUserLastName(posOrder.getPosUserLastName());
        orderEntity.setPrintRemark(posOrder.getPrintRemark());
        orderEntity.setState(posOrder.getState());

        // Only non-empty strings reach the parser; otherwise the entity's date or time stays as
        // the new entity had it.
        if(StringUtils.isNotEmpty(posOrder.getDate()))
            orderEntity.setDate(DateTimeUtil.parseDateTime(posOrder.getDate(), dateFormat));

        if(StringUtils.isNotEmpty(posOrder.getTime()))
            orderEntity.setTime(DateTimeUtil.parseDateTime(posOrder.getTime(), timeFormat));

        List<OrderItemEntity> orderItemEntityList = new ArrayList<>();
        // Precondition: the POS order must carry an item list, because iterating a null list
        // throws NullPointerException.
        for(KdsOrderItem orderItem : posOrder.getKdsOrderItemList()) {
            orderItemEntityList.add(convert(orderItem));
        }

        // The entity's item list is reset through the entity before the converted items are
        // appended, keeping the POS list order.
        orderEntity.setEmptyOrderItemEntityList();
        orderEntity.getOrderItemEntityList().addAll(orderItemEntityList);

        return orderEntity;
    }

    /**
     * Builds one item entity from one POS item; the order converter uses it for each list element,
     * but it can also be called on its own.
     */
    public static OrderItemEntity convert(KdsOrderItem posOrderItem) {
        OrderItemEntity orderItemEntity = new OrderItemEntity();

        orderItemEntity.setIntegrationId(posOrderItem.getIntegrationId());
        orderItemEntity.setName(posOrderItem.getName());
        orderItemEntity.setNote(posOrderItem.getNote());
        orderItemEntity.setQty(posOrderItem.getQty());
        orderItemEntity.setAddedOrder(posOrderItem.getAddedOrder());
        orderItemEntity.setKdsTypeIntegrationId(posOrderItem.getKdsTypeIntegrationId());
        // The incoming item State is ignored: every converted item starts UNCHANGED.
        orderItemEntity.setState(OrderItemState.UNCHANGED.getId());

        return orderItemEntity;
    }

}
