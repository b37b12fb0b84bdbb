// Stand-in for net.minecraft.server.v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package net.minecraft.server.v1_13_R2;

import net.minecraft.server.Packet;

public class PacketPlayOutWorldParticles extends Packet {

    public PacketPlayOutWorldParticles(ParticleParam particle, boolean longDistance, float x, float y, float z, float offsetX, float offsetY,
            float offsetZ, float speed, int count) {
        super(particle(particle, x, y, z, speed, count));
    }
}
