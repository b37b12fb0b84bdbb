// Stand-in for net.minecraft.server.v1_16_R3 (see README.md, "Stand-ins"): only the members ItemListener_1_16 calls.
package net.minecraft.server.v1_16_R3;

public class IBlockData {
    final Block block;

    IBlockData(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}
