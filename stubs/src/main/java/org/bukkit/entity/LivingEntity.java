// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

/**
 * Declares damage directly, whereas Bukkit's LivingEntity inherits it from Damageable, and it has
 * no health methods.
 */
public interface LivingEntity extends Entity, ProjectileSource {
    void damage(double amount);

    void damage(double amount, Entity source);

    EntityEquipment getEquipment();

    Location getEyeLocation();

    Block getTargetBlock(Set<Material> transparent, int maxDistance);

    boolean hasPotionEffect(PotionEffectType type);

    boolean addPotionEffect(PotionEffect effect, boolean force);

    void removePotionEffect(PotionEffectType type);

    <T extends Projectile> T launchProjectile(Class<? extends T> projectile);
}
