// Stand-in for CraftBukkit v1_16_R3 (see README.md, "Stand-ins"): only the members ItemListener_1_16 calls.
package org.bukkit.craftbukkit.v1_16_R3.inventory;

import net.minecraft.server.v1_16_R3.ItemStack;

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
