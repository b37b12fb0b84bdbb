// Stand-in for net.minecraft.server.v1_15_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_15 calls.
package net.minecraft.server.v1_15_R1;

public class IBlockData {
    final Block block;

    IBlockData(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
