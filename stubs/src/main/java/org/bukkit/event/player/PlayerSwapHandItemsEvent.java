// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.inventory.ItemStack;

public class PlayerSwapHandItemsEvent extends PlayerEvent implements Cancellable {
    private final ItemStack offHandItem;

    public PlayerSwapHandItemsEvent(Player player, ItemStack offHandItem) {
        super(player);
        this.offHandItem = offHandItem;
    }

    public ItemStack getOffHandItem() {
        return offHandItem;
    }
}
