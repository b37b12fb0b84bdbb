// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

import org.bukkit.Location;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.craftbukkit.StandInWorld;
import org.bukkit.entity.Player;

public class PlayerList {
    private final StandInServer server;

    public PlayerList(StandInServer server) {
        this.server = server;
    }

    // Sends the packet to every player but except in the dimension within radius of the point
    public void sendPacketNearby(Object except, double x, double y, double z, double radius, int dimension, Packet packet) {
        for (Player player : server.getOnlinePlayers()) {
            Location l = player.getLocation();
            double distance = (l.getX() - x) * (l.getX() - x) + (l.getY() - y) * (l.getY() - y) + (l.getZ() - z) * (l.getZ() - z);
            if (player != except && ((StandInWorld) l.getWorld()).getDimension() == dimension && distance < radius * radius) {
                ((StandInPlayer) player).getHandle().playerConnection.sendPacket(packet);
            }
        }
    }
}
