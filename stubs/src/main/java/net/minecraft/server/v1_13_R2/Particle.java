// Stand-in for net.minecraft.server.v1_13_R2 (see README.md, "Stand-ins"): only the members ItemListener_1_13 calls.
package net.minecraft.server.v1_13_R2;

import java.util.Arrays;
import java.util.List;

public class Particle<T extends ParticleParam> implements ParticleParam {
    private final String name;

    private static final List<String> NAMES = Arrays.asList("flame", "heart", "crit", "cloud", "smoke", "explosion", "happy_villager",
            "note", "portal", "lava", "end_rod", "damage_indicator", "enchant", "poof");

    /**
     * Names missing from NAMES give null here, while the real registry knows every particle.
     */
    static Particle<?> byName(String name) {
        return NAMES.contains(name) ? new Particle<>(name) : null;
    }

    Particle(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
