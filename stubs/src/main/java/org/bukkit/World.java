// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public interface World {
    List<Entity> getEntities();

    List<Player> getPlayers();

    Entity spawnEntity(Location location, EntityType type);

    Block getBlockAt(int x, int y, int z);

    Block getBlockAt(Location location);

    boolean createExplosion(Location location, float power);

    void playSound(Location location, Sound sound, float volume, float pitch);
}
