/*
 * Holds two results that travel together: the caller sets both lists through the setters and reads
 * them back. Nothing here copies or checks them, and both stay null until set.
 */
package hr.fenmera.adeokds.manager;

import hr.fenmera.adeokds.dao.generated.OrderItemEntity;
import hr.fenmera.adeokds.provider.Sound;

import java.util.List;

/**
 * Result of OrderDiffHelper.mergeOrderItems: the merged item list and the sounds its changes
 * call for.
 */
public class OrderDiff {

    private List<OrderItemEntity> mergedList;
    private List<Sound> sounds;

    public List<OrderItemEntity> getMergedList() {
        return mergedList;
    }

    public void setMergedList(List<OrderItemEntity> mergedList) {
        this.mergedList = mergedList;
    }

    public List<Sound> getSounds() {
        return sounds;
    }

    public void setSounds(List<Sound> sounds) {
        this.sounds = sounds;
    }
}
