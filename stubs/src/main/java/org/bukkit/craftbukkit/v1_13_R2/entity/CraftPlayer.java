// Stand-in for CraftBukkit v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package org.bukkit.craftbukkit.v1_13_R2.entity;

import org.bukkit.craftbukkit.StandInPlayer;

public class CraftPlayer extends StandInPlayer {
}
