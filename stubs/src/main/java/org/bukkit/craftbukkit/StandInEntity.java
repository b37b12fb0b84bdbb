// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;

public class StandInEntity implements Entity {
    private static int nextId = 1;

    protected StandInWorld world;
    protected UUID uuid = UUID.randomUUID();
    protected Location location;
    private final int id = nextId++;
    private EntityType type;

    void init(StandInWorld world, EntityType type, Location location) {
        this.world = world;
        this.type = type;
        this.location = location.clone();
    }

    public EntityType getType() {
        return type;
    }

    // The unit vector that yaw and pitch point to
    double[] direction() {
        double yaw = Math.toRadians(location.getYaw());
        double pitch = Math.toRadians(location.getPitch());
        return new double[]{-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch)};
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public boolean teleport(Location location) {
        // Always succeeds without an event; on a real server teleporting a player fires a
        // cancellable PlayerTeleportEvent.
        this.location = location.clone();
        world.getServer().log("[world] " + this + " moved to " + location);
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public int getEntityId() {
        return id;
    }

    @Override
    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> nearby = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            Location l = entity.getLocation();
            // Compares positions only; Bukkit tests bounding boxes against this entity's box grown
            // by x, y and z.
            if (entity != this && Math.abs(l.getX() - location.getX()) <= x && Math.abs(l.getY() - location.getY()) <= y
                    && Math.abs(l.getZ() - location.getZ()) <= z) {
                nearby.add(entity);
            }
        }
        return nearby;
    }

    @Override
    public String toString() {
        return type + " #" + id;
    }
}
