// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.Inventory;

public class InventoryClickEvent extends InventoryEvent implements Cancellable {
    private final int rawSlot;
    private final boolean rightClick;

    public InventoryClickEvent(HumanEntity player, Inventory inventory, int rawSlot, boolean rightClick) {
        super(player, inventory);
        this.rawSlot = rawSlot;
        this.rightClick = rightClick;
    }

    public HumanEntity getWhoClicked() {
        return player;
    }

    public int getRawSlot() {
        return rawSlot;
    }

    public boolean isLeftClick() {
        // Here any non-right click is left; Bukkit's middle clicks are neither.
        return !rightClick;
    }

    public boolean isRightClick() {
        return rightClick;
    }
}
