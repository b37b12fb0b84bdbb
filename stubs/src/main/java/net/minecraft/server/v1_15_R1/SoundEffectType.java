// Stand-in for net.minecraft.server.v1_15_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_15 calls.
package net.minecraft.server.v1_15_R1;

public class SoundEffectType {
    private final SoundEffect z;

    SoundEffectType(SoundEffect breakSound) {
        this.z = breakSound;
    }
}
