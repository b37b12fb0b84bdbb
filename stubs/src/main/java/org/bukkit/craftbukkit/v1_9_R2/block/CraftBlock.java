// Stand-in for CraftBukkit v1_9_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_9 calls.
package org.bukkit.craftbukkit.v1_9_R2.block;

import org.bukkit.craftbukkit.StandInBlock;

public class CraftBlock extends StandInBlock {
}
