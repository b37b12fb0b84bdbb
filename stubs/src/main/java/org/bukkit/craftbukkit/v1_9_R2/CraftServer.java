// Stand-in for CraftBukkit v1_9_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_9 calls.
package org.bukkit.craftbukkit.v1_9_R2;

import org.bukkit.craftbukkit.StandInServer;

public class CraftServer extends StandInServer {
}
