// Stand-in for net.minecraft.server.v1_16_R3 (see README.md, "Stand-ins"): only the members ItemListener_1_16 calls.
package net.minecraft.server.v1_16_R3;

/**
 * Each constant only wraps its name, whereas the real class holds registered particle types and
 * has more of them, such as AMBIENT_ENTITY_EFFECT, BARRIER, ASH and SOUL.
 */
public final class Particles {
    public static final Particle<?> BLOCK = new Particle<>("block");
    public static final Particle<?> BUBBLE = new Particle<>("bubble");
    public static final Particle<?> CLOUD = new Particle<>("cloud");
    public static final Particle<?> CRIT = new Particle<>("crit");
    public static final Particle<?> DAMAGE_INDICATOR = new Particle<>("damage_indicator");
    public static final Particle<?> DRAGON_BREATH = new Particle<>("dragon_breath");
    public static final Particle<?> DRIPPING_LAVA = new Particle<>("dripping_lava");
    public static final Particle<?> FALLING_LAVA = new Particle<>("falling_lava");
    public static final Particle<?> LANDING_LAVA = new Particle<>("landing_lava");
    public static final Particle<?> DRIPPING_WATER = new Particle<>("dripping_water");
    public static final Particle<?> FALLING_WATER = new Particle<>("falling_water");
    public static final Particle<?> DUST = new Particle<>("dust");
    public static final Particle<?> EFFECT = new Particle<>("effect");
    public static final Particle<?> ELDER_GUARDIAN = new Particle<>("elder_guardian");
    public static final Particle<?> ENCHANTED_HIT = new Particle<>("enchanted_hit");
    public static final Particle<?> ENCHANT = new Particle<>("enchant");
    public static final Particle<?> END_ROD = new Particle<>("end_rod");
    public static final Particle<?> ENTITY_EFFECT = new Particle<>("entity_effect");
    public static final Particle<?> EXPLOSION_EMITTER = new Particle<>("explosion_emitter");
    public static final Particle<?> EXPLOSION = new Particle<>("explosion");
    public static final Particle<?> FALLING_DUST = new Particle<>("falling_dust");
    public static final Particle<?> FIREWORK = new Particle<>("firework");
    public static final Particle<?> FISHING = new Particle<>("fishing");
    public static final Particle<?> FLAME = new Particle<>("flame");
    public static final Particle<?> FLASH = new Particle<>("flash");
    public static final Particle<?> HAPPY_VILLAGER = new Particle<>("happy_villager");
    public static final Particle<?> COMPOSTER = new Particle<>("composter");
    public static final Particle<?> HEART = new Particle<>("heart");
    public static final Particle<?> INSTANT_EFFECT = new Particle<>("instant_effect");
    public static final Particle<?> ITEM = new Particle<>("item");
    public static final Particle<?> ITEM_SLIME = new Particle<>("item_slime");
    public static final Particle<?> ITEM_SNOWBALL = new Particle<>("item_snowball");
    public static final Particle<?> LARGE_SMOKE = new Particle<>("large_smoke");
    public static final Particle<?> LAVA = new Particle<>("lava");
    public static final Particle<?> MYCELIUM = new Particle<>("mycelium");
    public static final Particle<?> NOTE = new Particle<>("note");
    public static final Particle<?> POOF = new Particle<>("poof");
    public static final Particle<?> PORTAL = new Particle<>("portal");
    public static final Particle<?> RAIN = new Particle<>("rain");
    public static final Particle<?> SMOKE = new Particle<>("smoke");
    public static final Particle<?> SNEEZE = new Particle<>("sneeze");
    public static final Particle<?> SPIT = new Particle<>("spit");
    public static final Particle<?> SQUID_INK = new Particle<>("squid_ink");
    public static final Particle<?> SWEEP_ATTACK = new Particle<>("sweep_attack");
    public static final Particle<?> TOTEM_OF_UNDYING = new Particle<>("totem_of_undying");
    public static final Particle<?> UNDERWATER = new Particle<>("underwater");
    public static final Particle<?> SPLASH = new Particle<>("splash");
    public static final Particle<?> WITCH = new Particle<>("witch");
    public static final Particle<?> BUBBLE_POP = new Particle<>("bubble_pop");
    public static final Particle<?> CURRENT_DOWN = new Particle<>("current_down");
    public static final Particle<?> BUBBLE_COLUMN_UP = new Particle<>("bubble_column_up");
    public static final Particle<?> NAUTILUS = new Particle<>("nautilus");
    public static final Particle<?> DOLPHIN = new Particle<>("dolphin");
    public static final Particle<?> CAMPFIRE_COSY_SMOKE = new Particle<>("campfire_cosy_smoke");
    public static final Particle<?> CAMPFIRE_SIGNAL_SMOKE = new Particle<>("campfire_signal_smoke");

    private Particles() {
    }
}
