// Stand-in for CraftBukkit v1_10_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_10 calls.
package org.bukkit.craftbukkit.v1_10_R1;

import org.bukkit.craftbukkit.StandInWorld;

public class CraftWorld extends StandInWorld {
}
