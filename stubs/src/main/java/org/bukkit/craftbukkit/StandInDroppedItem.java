// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class StandInDroppedItem extends StandInEntity implements Item {
    private final ItemStack stack;

    public StandInDroppedItem(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public ItemStack getItemStack() {
        return stack;
    }

    @Override
    public String toString() {
        return super.toString() + " (" + stack + ")";
    }
}
