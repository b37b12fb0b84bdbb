// Stand-in for net.minecraft.server.v1_8_R3 (see README.md, "Stand-ins"): only the members ItemListener_1_8 calls.
package net.minecraft.server.v1_8_R3;

import net.minecraft.server.Packet;

public class PacketPlayOutBlockBreakAnimation extends Packet {

    public PacketPlayOutBlockBreakAnimation(int id, BlockPosition position, int stage) {
        super("block break animation stage " + stage + " at " + position);
    }
}
