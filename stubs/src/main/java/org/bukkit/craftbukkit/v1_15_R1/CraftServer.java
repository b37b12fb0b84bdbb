// Stand-in for CraftBukkit v1_15_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_15 calls.
package org.bukkit.craftbukkit.v1_15_R1;

import org.bukkit.craftbukkit.StandInServer;

public class CraftServer extends StandInServer {
}
