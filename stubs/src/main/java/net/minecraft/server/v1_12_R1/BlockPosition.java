// Stand-in for net.minecraft.server.v1_12_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_12 calls.
package net.minecraft.server.v1_12_R1;

import net.minecraft.server.BaseBlockPosition;

public class BlockPosition extends BaseBlockPosition {

    public BlockPosition(int x, int y, int z) {
        super(x, y, z);
    }
}
