// Stand-in for CraftBukkit v1_12_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_12 calls.
package org.bukkit.craftbukkit.v1_12_R1;

import org.bukkit.craftbukkit.StandInWorld;

public class CraftWorld extends StandInWorld {
}
