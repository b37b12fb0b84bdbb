// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

public class BaseBlockPosition {
    final int x;
    final int y;
    final int z;

    public BaseBlockPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public String toString() {
        return x + " " + y + " " + z;
    }
}
