// Stand-in for CraftBukkit v1_14_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_14 calls.
package org.bukkit.craftbukkit.v1_14_R1.inventory;

import net.minecraft.server.v1_14_R1.ItemStack;

public final class CraftItemStack {

    private CraftItemStack() {
    }

    public static ItemStack asNMSCopy(org.bukkit.inventory.ItemStack original) {
        return original == null ? null : new ItemStack(original);
    }

    public static org.bukkit.inventory.ItemStack asBukkitCopy(ItemStack original) {
        return original.toBukkit();
    }
}
