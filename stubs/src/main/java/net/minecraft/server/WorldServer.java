// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

public class WorldServer {
    public final int dimension;
    public final WorldProvider worldProvider;

    public WorldServer(int dimension) {
        this.dimension = dimension;
        this.worldProvider = new WorldProvider(dimension);
    }

    public int getDimensionKey() {
        return dimension;
    }
}
