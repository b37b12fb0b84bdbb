// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.projectiles.ProjectileSource;

public class StandInArrow extends StandInEntity implements Arrow {
    private ProjectileSource shooter;

    @Override
    public ProjectileSource getShooter() {
        return shooter;
    }

    @Override
    public void setShooter(ProjectileSource shooter) {
        this.shooter = shooter;
    }

    // Flies straight until a solid block within 64 blocks (or that far), then hits
    void land() {
        double[] d = direction();
        Location at = location;
        for (double t = 0; t <= 64; t += 0.1) {
            at = new Location(world, location.getX() + d[0] * t, location.getY() + d[1] * t, location.getZ() + d[2] * t);
            Material type = at.getBlock().getType();
            if (type != Material.AIR && type != Material.WATER) {
                break;
            }
        }
        location = at;
        world.getServer().log("[world] " + this + " landed at " + at);
        world.getServer().callEvent(new ProjectileHitEvent(this, EntityType.ARROW));
    }
}
