package org.bukkit.craftbukkit.v1_7_R4;

import org.bukkit.craftbukkit.StandInServer;

// Test only: a server of a version that ItemsCore has no listener for
public class CraftServer extends StandInServer {
}
