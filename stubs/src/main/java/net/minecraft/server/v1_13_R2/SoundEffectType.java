// Stand-in for net.minecraft.server.v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package net.minecraft.server.v1_13_R2;

public class SoundEffectType {
    private final SoundEffect q;

    /**
     * Holds only a break sound; the server's type also has volume, pitch and more sounds.
     */
    SoundEffectType(SoundEffect breakSound) {
        this.q = breakSound;
    }
}
