// Stand-in for net.minecraft.server.v1_11_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_11 calls.
package net.minecraft.server.v1_11_R1;

import net.minecraft.server.Packet;

public class PacketPlayOutBlockBreakAnimation extends Packet {

    public PacketPlayOutBlockBreakAnimation(int id, BlockPosition position, int stage) {
        super("block break animation stage " + stage + " at " + position);
    }
}
