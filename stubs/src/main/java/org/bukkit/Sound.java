// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit;

public enum Sound {
    DIG_STONE, DIG_GRASS, DIG_GRAVEL, DIG_WOOD, DIG_SAND,
    BLOCK_STONE_BREAK, BLOCK_GRASS_BREAK, BLOCK_GRAVEL_BREAK, BLOCK_WOOD_BREAK, BLOCK_SAND_BREAK
}
