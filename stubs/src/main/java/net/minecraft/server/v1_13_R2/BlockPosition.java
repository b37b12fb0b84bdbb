// Stand-in for net.minecraft.server.v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package net.minecraft.server.v1_13_R2;

import net.minecraft.server.BaseBlockPosition;

public class BlockPosition extends BaseBlockPosition {

    public BlockPosition(int x, int y, int z) {
        super(x, y, z);
    }
}
