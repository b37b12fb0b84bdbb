// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.entity;

public enum EntityType {
    PLAYER, DROPPED_ITEM, ARROW, FIREBALL, ZOMBIE, SKELETON, PIG
}
