// Stand-in for CraftBukkit v1_15_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_15 calls.
package org.bukkit.craftbukkit.v1_15_R1.block;

import net.minecraft.server.v1_15_R1.IBlockData;

import org.bukkit.craftbukkit.StandInBlock;
import org.bukkit.craftbukkit.v1_15_R1.util.CraftMagicNumbers;

public class CraftBlock extends StandInBlock {

    public IBlockData getNMS() {
        return CraftMagicNumbers.getBlock(getType()).getBlockData();
    }
}
