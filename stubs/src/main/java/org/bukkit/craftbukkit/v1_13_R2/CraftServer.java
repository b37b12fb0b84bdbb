// Stand-in for CraftBukkit v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package org.bukkit.craftbukkit.v1_13_R2;

import org.bukkit.craftbukkit.StandInServer;

public class CraftServer extends StandInServer {
}
