// Stand-in for CraftBukkit v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package org.bukkit.craftbukkit.v1_13_R2.block;

import net.minecraft.server.v1_13_R2.IBlockData;

import org.bukkit.craftbukkit.StandInBlock;
import org.bukkit.craftbukkit.v1_13_R2.util.CraftMagicNumbers;

public class CraftBlock extends StandInBlock {

    public IBlockData getNMS() {
        return CraftMagicNumbers.getBlock(getType()).getBlockData();
    }
}
