// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.event.entity;

import org.bukkit.entity.EntityType;
import org.bukkit.entity.Projectile;
import org.bukkit.event.Event;

public class ProjectileHitEvent extends Event {
    private final Projectile projectile;
    private final EntityType type;

    public ProjectileHitEvent(Projectile projectile, EntityType type) {
        this.projectile = projectile;
        this.type = type;
    }

    public Projectile getEntity() {
        return projectile;
    }

    /**
     * Set by the constructor, not read from the projectile as Bukkit does.
     */
    public EntityType getEntityType() {
        return type;
    }
}
