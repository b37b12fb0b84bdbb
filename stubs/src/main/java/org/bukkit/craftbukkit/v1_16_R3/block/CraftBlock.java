// Stand-in for CraftBukkit v1_16_R3 (see README.md, "Stand-ins"): only the members ItemListener_1_16 calls.
package org.bukkit.craftbukkit.v1_16_R3.block;

import net.minecraft.server.v1_16_R3.IBlockData;

import org.bukkit.craftbukkit.StandInBlock;
import org.bukkit.craftbukkit.v1_16_R3.util.CraftMagicNumbers;

public class CraftBlock extends StandInBlock {

    public IBlockData getNMS() {
        return CraftMagicNumbers.getBlock(getType()).getBlockData();
    }
}
