// Stand-in for CraftBukkit v1_9_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_9 calls.
package org.bukkit.craftbukkit.v1_9_R2.util;

import net.minecraft.server.v1_9_R2.Block;
import net.minecraft.server.v1_9_R2.Item;

import org.bukkit.Material;

public final class CraftMagicNumbers {

    private CraftMagicNumbers() {
    }

    public static Block getBlock(Material material) {
        return new Block(material);
    }

    public static Block getBlock(org.bukkit.block.Block block) {
        return getBlock(block.getType());
    }

    public static Item getItem(Material material) {
        return new Item(material);
    }
}
