// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class StandInLiving extends StandInEntity implements LivingEntity {
    private final Map<PotionEffectType, PotionEffect> effects = new HashMap<>();
    private double health = 20;

    public double getHealth() {
        return health;
    }

    public ItemStack getItemInHand() {
        return null;
    }

    @Override
    public void damage(double amount) {
        // Fires no EntityDamageEvent and the entity does not die at 0 health, unlike on a real
        // server.
        health = Math.max(0, health - amount);
        world.getServer().log("[world] " + this + " took " + amount + " damage, health " + health);
    }

    @Override
    public void damage(double amount, Entity source) {
        damage(amount);
    }

    @Override
    public EntityEquipment getEquipment() {
        return this::getItemInHand;
    }

    @Override
    public Location getEyeLocation() {
        // Eye height is 1.62 for every entity type and pose, where Bukkit uses each entity's own.
        return getLocation().add(0, 1.62, 0);
    }

    // The first block along the line of sight that is not transparent (air when none is given), or the last one looked through
    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Set<Material> through = transparent == null ? new HashSet<>(Set.of(Material.AIR)) : transparent;
        Location eye = getEyeLocation();
        double[] d = direction();
        Block block = null;
        for (double t = 0; t <= maxDistance; t += 0.05) {
            block = world.getBlockAt((int) Math.floor(eye.getX() + d[0] * t), (int) Math.floor(eye.getY() + d[1] * t),
                    (int) Math.floor(eye.getZ() + d[2] * t));
            if (!through.contains(block.getType())) {
                return block;
            }
        }
        return block;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    // Launches an arrow from the eyes along the line of sight; it lands on the next tick
    @Override
    public <T extends Projectile> T launchProjectile(Class<? extends T> projectile) {
        // Always an arrow whatever class is asked for, unlike Bukkit.
        StandInArrow arrow = new StandInArrow();
        arrow.init(world, EntityType.ARROW, getEyeLocation());
        arrow.setShooter(this);
        world.addEntity(arrow);
        if (world.getServer().callEvent(new ProjectileLaunchEvent(arrow)).isCancelled()) {
            world.removeEntity(arrow);
        } else {
            world.getServer().getScheduler().schedule(null, arrow::land, 1, -1);
        }
        return (T) arrow;
    }
}
