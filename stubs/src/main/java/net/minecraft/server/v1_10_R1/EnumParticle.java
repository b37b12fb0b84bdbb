// Stand-in for net.minecraft.server.v1_10_R1 (see README.md, "Stand-ins"): only the members ItemListener_1_10 calls.
package net.minecraft.server.v1_10_R1;

/**
 * Only some particles are listed here; the server's enum has many more.
 */
public enum EnumParticle {
    EXPLOSION_NORMAL, EXPLOSION_LARGE, FIREWORKS_SPARK, CRIT, SMOKE_NORMAL, SPELL, VILLAGER_HAPPY, NOTE, PORTAL, FLAME, LAVA, CLOUD,
    REDSTONE, HEART
}
