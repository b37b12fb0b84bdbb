// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

import org.bukkit.craftbukkit.StandInPlayer;

public class PlayerConnection {
    private final StandInPlayer player;

    PlayerConnection(StandInPlayer player) {
        this.player = player;
    }

    public void sendPacket(Packet packet) {
        player.receive("packet " + packet);
    }
}
