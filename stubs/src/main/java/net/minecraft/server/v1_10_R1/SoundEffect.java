// Stand-in for net.minecraft.server.v1_10_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_10 calls.
package net.minecraft.server.v1_10_R1;

public class SoundEffect {
    private final MinecraftKey b;

    SoundEffect(MinecraftKey key) {
        this.b = key;
    }
}
