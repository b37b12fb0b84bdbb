// Stand-in for net.minecraft.server.v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package net.minecraft.server.v1_13_R2;

import net.minecraft.server.Materials;

import org.bukkit.Material;

public class Item {
    private final Material material;

    public Item(Material material) {
        this.material = material;
    }

    /**
     * The stack is ignored and speed comes from a material table; in the server the item's
     * subclass decides.
     */
    public float getDestroySpeed(ItemStack stack, IBlockData data) {
        return Materials.destroySpeed(material, data.block.material);
    }
}
