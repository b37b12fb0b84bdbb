// Stand-in for net.minecraft.server.v1_8_R3 (see README.md, "Stand-ins"): only the members ItemListener_1_8 calls.
package net.minecraft.server.v1_8_R3;

import net.minecraft.server.Materials;

import org.bukkit.Material;

public class Item {
    private final Material material;

    public Item(Material material) {
        this.material = material;
    }

    public float getDestroySpeed(ItemStack stack, Block block) {
        return Materials.destroySpeed(material, block.material);
    }
}
