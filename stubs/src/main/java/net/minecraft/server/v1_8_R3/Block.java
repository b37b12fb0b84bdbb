// Stand-in for net.minecraft.server.v1_8_R3 (see README.md, "Stand-ins"): only the members ItemListener_1_8 calls.
package net.minecraft.server.v1_8_R3;

import net.minecraft.server.Materials;

import org.bukkit.Material;

public class Block {
    public final StepSound stepSound;
    final Material material;

    public Block(Material material) {
        this.material = material;
        // Derived from material, unlike the server, where block types set it.
        this.stepSound = new StepSound(Materials.soundGroup(material));
    }

    public static class StepSound {
        private final String name;

        StepSound(String name) {
            this.name = name;
        }

        public String getBreakSound() {
            return "dig." + name;
        }
    }
}
