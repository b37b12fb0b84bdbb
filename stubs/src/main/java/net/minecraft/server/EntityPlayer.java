// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

import org.bukkit.craftbukkit.StandInPlayer;

public class EntityPlayer {
    public final PlayerConnection playerConnection;
    public final PlayerInteractManager playerInteractManager;

    public EntityPlayer(StandInPlayer player) {
        this.playerConnection = new PlayerConnection(player);
        this.playerInteractManager = new PlayerInteractManager(player);
    }
}
