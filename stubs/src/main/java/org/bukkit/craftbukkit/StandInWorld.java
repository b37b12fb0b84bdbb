// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.WorldServer;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

// A flat world (bedrock at y 0, stone, dirt, grass at y 64) with the blocks set since and the entities in it
public class StandInWorld implements World {
    private StandInServer server;
    private String name;
    private final Map<List<Integer>, Material> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    void init(StandInServer server, String name) {
        this.server = server;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public StandInServer getServer() {
        return server;
    }

    public int getDimension() {
        return 0;
    }

    public WorldServer getHandle() {
        // A new handle on each call, unlike CraftBukkit, whose world keeps one handle for its
        // whole life.
        return new WorldServer(getDimension());
    }

    public Material getType(int x, int y, int z) {
        Material set = blocks.get(List.of(x, y, z));
        if (set != null) {
            return set;
        }
        return y <= 0 ? Material.BEDROCK : y < 60 ? Material.STONE : y < 64 ? Material.DIRT : y == 64 ? Material.GRASS : Material.AIR;
    }

    public void setType(int x, int y, int z, Material type) {
        blocks.put(List.of(x, y, z), type);
    }

    public void addEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    @Override
    public List<Entity> getEntities() {
        return new ArrayList<>(entities);
    }

    @Override
    public List<Player> getPlayers() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity instanceof Player) {
                players.add((Player) entity);
            }
        }
        return players;
    }

    @Override
    public Entity spawnEntity(Location location, EntityType type) {
        StandInEntity entity = type == EntityType.FIREBALL ? new StandInEntity() : new StandInLiving();
        entity.init(this, type, location);
        addEntity(entity);
        server.log("[world] " + entity + " spawned at " + location);
        return entity;
    }

    @Override
    public Block getBlockAt(int x, int y, int z) {
        StandInBlock block = server.create("block.CraftBlock", StandInBlock::new);
        block.init(this, x, y, z);
        return block;
    }

    @Override
    public Block getBlockAt(Location location) {
        return location.getBlock();
    }

    // Living entities within twice the power take the power as damage
    @Override
    public boolean createExplosion(Location location, float power) {
        // Unlike Bukkit, whose explosions also break blocks and deal less damage with distance and
        // cover, this stub leaves blocks alone and deals the full power to each living entity in
        // reach.
        server.log("[world] explosion of power " + power + " at " + location);
        for (Entity entity : getEntities()) {
            if (entity instanceof StandInLiving && entity.getLocation().distance(location) <= 2 * power) {
                ((StandInLiving) entity).damage(power);
            }
        }
        return true;
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        for (Player player : getPlayers()) {
            if (player.getLocation().distance(location) <= 16 * Math.max(1, volume)) {
                ((StandInPlayer) player).receive("sound " + sound + " at " + location);
            }
        }
    }
}
