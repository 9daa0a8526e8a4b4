package hr.fenmera.adeokds.manager;

import androidx.core.util.Pair;

import hr.fenmera.adeokds.dao.generated.OrderEntity;
import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.integration.restful.server.pos.model.KdsOrder;
import hr.fenmera.adeokds.integration.restful.server.pos.model.KdsOrderItem;
import hr.fenmera.adeokds.integration.restful.server.pos.model.OrderItemState;
import hr.fenmera.adeokds.provider.Sound;
import hr.fenmera.adeokds.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Compares a stored order's items with freshly received ones and decides which items are new,
 * changed or removed, and which sounds to play.
 */
public class OrderDiffHelper {

    /**
     * The merged list keeps the old items in their old order, then adds items found only in the
     * new list. Each change adds one sound, so three new items give three NEW sounds.
     */
    public static OrderDiff mergeOrderItems(List<OrderItemEntity> oldList, List<OrderItemEntity> newList) {
        OrderDiff orderDiff = new OrderDiff();
        List<Sound> sounds = new ArrayList<Sound>();

        List<OrderItemEntity> mergedList = new ArrayList<OrderItemEntity>();

        // Prodjemo kroz postojecu listu
        for (OrderItemEntity oldItem : oldList) {
            // Provjerimo postoji li u novoj listi
            Pair<OrderItemState, OrderItemEntity> result = containedInList(oldItem, newList);
            // Switch po stanju
            switch (result.first) {
                case UNCHANGED:
                    // Ako je nepromijenjena, prepise je u novu bez promjena
                    if (oldItem.getOrderItemState() == OrderItemState.REMOVED) {
                        // An item removed before is back, so it is shown as changed.
                        oldItem.setOrderItemState(OrderItemState.CHANGED);
                        sounds.add(Sound.UPDATE);
                    }
                    mergedList.add(oldItem);
                    break;
                case CHANGED:
                    // Ako je promijenjena, azuriramo paramtere i postavimo da je promijenjena i dodamo u novu
                    oldItem.setOrderItemState(OrderItemState.CHANGED);
                    oldItem.setName(result.second.getName());
                    oldItem.setNote(result.second.getNote());
                    oldItem.setQty(result.second.getQty());

                    mergedList.add(oldItem);

                    sounds.add(Sound.UPDATE);
                    break;
                case REMOVED:
                    // Ako je uklonjena, postavljamo da je uklonjena
                    if (oldItem.getOrderItemState() != OrderItemState.REMOVED) {
                        oldItem.setOrderItemState(OrderItemState.REMOVED); // Omogucuje da se prozvuci zvuk samo kada se artikl prvi put uklanja
                        sounds.add(Sound.CANCEL);
                    }
                    // Removed items stay in the merged list marked REMOVED instead of being
                    // dropped.
                    mergedList.add(oldItem);

                    break;
            }
        }

        // Prodjemo kroz novu listu da vidimo ima li novih stavki
        for (OrderItemEntity newItem : newList) {
            // Here REMOVED means the new item has no match in the old list, so it is a new item.
            Pair<OrderItemState,OrderItemEntity> result = containedInList(newItem, oldList);
            if (result.first == OrderItemState.REMOVED ) {
                // Ako je nova (ako nije bila u staroj listi)
                mergedList.add(newItem);

                sounds.add(Sound.NEW);
            }
        }

        orderDiff.setMergedList(mergedList);
        orderDiff.setSounds(sounds);

        return orderDiff;
    }

    /**
     * An empty item list gives false. Type ids match ignoring case.
     */
    public static boolean orderItemForThisKdsTypeExists(KdsOrder kdsOrder, String kdsTypeIntegrationId) {
        for (KdsOrderItem item : kdsOrder.getKdsOrderItemList()) {
            if (StringUtils.equalsIgnoreCase(item.getKdsTypeIntegrationId(), kdsTypeIntegrationId)) {
                return true;
            }
        }
        return false;
    }

    // Gleda jel artikl u listi po integrationId-u, name-u, qty-u i note-u i vraca stanje artikla
    public static Pair<OrderItemState, OrderItemEntity> containedInList(OrderItemEntity item, List<OrderItemEntity> list) {
        for (OrderItemEntity listItem : list) {
            if (listItem.getIntegrationId().equals(item.getIntegrationId())) {
                if (listItem.getQty() == item.getQty() && StringUtils.equalsIgnoreCase(listItem.getName(), item.getName()) && StringUtils.equalsOrBothNull(listItem.getNote(), item.getNote())) {
                    return new Pair<OrderItemState, OrderItemEntity>(OrderItemState.UNCHANGED, listItem);
                } else {
                    return new Pair<OrderItemState, OrderItemEntity>(OrderItemState.CHANGED, listItem);
                }
            }
        }
        return new Pair<OrderItemState, OrderItemEntity>(OrderItemState.REMOVED, null);
    }

    /**
     * Matches on integrationId ignoring case.
     */
    public static boolean orderIsInList(OrderEntity order, List<OrderEntity> orderEntities) {
        for (OrderEntity listItem : orderEntities) {
            if (StringUtils.equalsIgnoreCase(order.getIntegrationId(), listItem.getIntegrationId())) {
                return true;
            }
        }
        return false;
    }
}
