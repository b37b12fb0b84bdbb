// Stand-in for CraftBukkit v1_16_R3 (see README.md, "Stand-ins"): only the members ItemListener_1_16 calls.
package org.bukkit.craftbukkit.v1_16_R3;

import org.bukkit.craftbukkit.StandInWorld;

public class CraftWorld extends StandInWorld {
}
