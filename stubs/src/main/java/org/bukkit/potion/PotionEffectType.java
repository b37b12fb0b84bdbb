// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.potion;

public abstract class PotionEffectType {
    public static final PotionEffectType SLOW_DIGGING = new PotionEffectType("SLOW_DIGGING") {
    };

    private final String name;

    protected PotionEffectType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
