// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

public class WorldProvider {
    private final int dimension;

    WorldProvider(int dimension) {
        this.dimension = dimension;
    }

    public int getDimensionManager() {
        return dimension;
    }
}
