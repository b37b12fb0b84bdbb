// Stand-in for CraftBukkit v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package org.bukkit.craftbukkit.v1_13_R2.util;

import net.minecraft.server.v1_13_R2.Block;
import net.minecraft.server.v1_13_R2.Item;

import org.bukkit.Material;

public final class CraftMagicNumbers {

    private CraftMagicNumbers() {
    }

    public static Block getBlock(Material material) {
        return new Block(material);
    }

    public static Item getItem(Material material) {
        return new Item(material);
    }
}
