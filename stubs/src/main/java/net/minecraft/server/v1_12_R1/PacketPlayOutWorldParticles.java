// Stand-in for net.minecraft.server.v1_12_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_12 calls.
package net.minecraft.server.v1_12_R1;

import net.minecraft.server.Packet;

public class PacketPlayOutWorldParticles extends Packet {

    public PacketPlayOutWorldParticles(EnumParticle particle, boolean longDistance, float x, float y, float z, float offsetX, float offsetY,
            float offsetZ, float speed, int count, int... data) {
        super(particle(particle, x, y, z, speed, count));
    }
}
