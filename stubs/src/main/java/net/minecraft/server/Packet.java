// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

public abstract class Packet {
    private final String description;

    protected Packet(String description) {
        this.description = description;
    }

    protected static String particle(Object particle, float x, float y, float z, float speed, int count) {
        return String.format("particle %s at (%.1f, %.1f, %.1f) speed %.1f count %d", particle, x, y, z, speed, count);
    }

    @Override
    public String toString() {
        return description;
    }
}
