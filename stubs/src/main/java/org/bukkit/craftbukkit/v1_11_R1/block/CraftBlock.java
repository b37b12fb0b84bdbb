// Stand-in for CraftBukkit v1_11_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_11 calls.
package org.bukkit.craftbukkit.v1_11_R1.block;

import org.bukkit.craftbukkit.StandInBlock;

public class CraftBlock extends StandInBlock {
}
