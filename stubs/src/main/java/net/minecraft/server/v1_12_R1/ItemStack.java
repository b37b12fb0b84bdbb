// Stand-in for net.minecraft.server.v1_12_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_12 calls.
package net.minecraft.server.v1_12_R1;

import net.minecraft.server.NmsItemStack;

public class ItemStack extends NmsItemStack<NBTTagCompound> {

    public ItemStack(org.bukkit.inventory.ItemStack stack) {
        super(stack, NBTTagCompound::new);
    }
}
