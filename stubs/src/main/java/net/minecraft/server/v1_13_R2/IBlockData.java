// Stand-in for net.minecraft.server.v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package net.minecraft.server.v1_13_R2;

public class IBlockData {
    final Block block;

    IBlockData(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
