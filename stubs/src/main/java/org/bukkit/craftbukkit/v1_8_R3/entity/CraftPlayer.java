// Stand-in for CraftBukkit v1_8_R3 (see README.md, "Stand-ins"): only the members ItemListener_1_8 calls.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import org.bukkit.craftbukkit.StandInPlayer;

public class CraftPlayer extends StandInPlayer {
}
