// Stand-in for CraftBukkit v1_12_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_12 calls.
package org.bukkit.craftbukkit.v1_12_R1.entity;

import org.bukkit.craftbukkit.StandInPlayer;

public class CraftPlayer extends StandInPlayer {
}
