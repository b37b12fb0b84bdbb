// Stand-in for net.minecraft.server.v1_11_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_11 calls.
package net.minecraft.server.v1_11_R1;

import net.minecraft.server.Materials;

import org.bukkit.Material;

public class Block {
    final Material material;

    public Block(Material material) {
        this.material = material;
    }

    public IBlockData getBlockData() {
        return new IBlockData(this);
    }

    /**
     * Holds only a break sound; the game's type also has step and place sounds.
     */
    public SoundEffectType getStepSound() {
        return new SoundEffectType(new SoundEffect(new MinecraftKey("block." + Materials.soundGroup(material) + ".break")));
    }
}
