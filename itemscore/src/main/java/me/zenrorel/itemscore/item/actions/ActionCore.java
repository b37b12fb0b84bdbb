package me.zenrorel.itemscore.item.actions;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.data.PlayerData;
import me.zenrorel.itemscore.item.Item;
import me.zenrorel.itemscore.managers.ItemManager;
import me.zenrorel.itemscore.utils.Chat;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Dispatches item events to the item's script action, first binding the context objects into one
 * shared script engine. An unknown item name, or an item with no action for the event, does
 * nothing.
 */
public class ActionCore {
    private final ItemsCore itemsCore;
    private File folder;
    private ItemManager manager;
    private final Core core;
    private final ScriptEngineManager engineManager = new ScriptEngineManager();
    private final ScriptEngine engine;

    private List<Hook> hooks = new ArrayList<>();
    private Math math;

    public ActionCore(ItemsCore itemsCore) {
        this.itemsCore = itemsCore;
        this.core = new Core(itemsCore);
        // Null when the runtime offers no engine under this name.
        engine = engineManager.getEngineByName("nashorn");
    }

    /**
     * Must be called before any dispatch method, since they all look items up through the manager.
     */
    public void setManager(ItemManager manager) {
        this.manager = manager;
        this.folder = manager.getFolder();
    }

    public void dropped(Player player, String name, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getDropAction() == null) {
            return;
        }
        // Bindings go into the single shared engine and are never cleared. A script can therefore
        // still see values from an earlier dispatch, such as "shooter" or "landLocation".
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);

        // Hooks are bound after the fixed names, so a hook named "player", "item", "core", "api"
        // or "event" replaces that binding. Hooks added by a script take effect from the next
        // dispatch.
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }

        // run() is called directly, so the action executes now, on the calling thread, with the
        // bindings just set.
        item.getDropAction().run();
    }

    public void leftClicked(Player player, String name, boolean block, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getLeftAction() == null) {
            return;
        }
        // needBlock rule: "YES" fires only when a block was clicked and "NO" only when none was.
        // "BOTH" or any other value always fires.
        if (!(item.getNeedBlock().equals("BOTH")) && item.getNeedBlock().equals("YES") && !block) {
            return;
        }
        if (!(item.getNeedBlock().equals("BOTH")) && item.getNeedBlock().equals("NO") && block) {
            return;
        }
        // getEngineByName returns null when no engine named "nashorn" is available. In that case
        // the available engine names are logged, the plugin is disabled and the action is skipped.
        if (engine == null) {
            Chat.log("&cUnexpected error, please report to the developer with the following messages: ");
            for (ScriptEngineFactory factory : engineManager.getEngineFactories()) {
                Chat.log("&c  " + factory.getEngineName());
            }
            Bukkit.getServer().getPluginManager().disablePlugin(itemsCore);
            return;
        }
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }
        item.getLeftAction().run();
    }

    public void leftShifted(Player player, String name, boolean block, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getLeftSAction() == null) {
            return;
        }
        if (!(item.getNeedBlock().equals("BOTH")) && item.getNeedBlock().equals("YES") && !block) {
            return;
        }
        if (!(item.getNeedBlock().equals("BOTH")) && item.getNeedBlock().equals("NO") && block) {
            return;
        }
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);

        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }

        item.getLeftSAction().run();
    }

    public void rightClicked(Player player, String name, boolean block, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getRightAction() == null) {
            return;
        }
        if (!(item.getNeedBlock().equals("BOTH")) && item.getNeedBlock().equals("YES") && !block) {
            return;
        }
        if (!(item.getNeedBlock().equals("BOTH")) && item.getNeedBlock().equals("NO") && block) {
            return;
        }
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }

        item.getRightAction().run();
    }

    public void rightShifted(Player player, String name, boolean block, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getRightSAction() == null) {
            return;
        }
        if (!(item.getNeedBlock().equals("BOTH")) && item.getNeedBlock().equals("YES") && !block) {
            return;
        }
        if (!(item.getNeedBlock().equals("BOTH")) && item.getNeedBlock().equals("NO") && block) {
            return;
        }
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }

        item.getRightSAction().run();
    }

    public void shifted(Player player, String name, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getShiftAction() == null) {
            return;
        }
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }
        item.getShiftAction().run();
    }

    public void pieceBonus(Player player, String name, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getPieceBonus() == null) {
            return;
        }
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }
        item.getPieceBonus().run();
    }

    public void swap(Player player, String name, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getSwapAction() == null) {
            return;
        }
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }
        item.getSwapAction().run();
    }

    public void shoot(LivingEntity shooter, String name, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getShootAction() == null) {
            return;
        }
        // Shoot actions bind the shooter, which need not be a player, as "shooter"; "player" is
        // not set here.
        engine.put("shooter", shooter);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }
        item.getShootAction().run();
    }

    public void pickup(Player player, String name, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getPickupAction() == null) {
            return;
        }
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }
        item.getPickupAction().run();
    }

    public void arrowLand(LivingEntity shooter, String name, Event event) {
        final Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getArrowLandAction() == null) {
            return;
        }
        engine.put("shooter", shooter);
        // Precondition: event must be a ProjectileHitEvent, or the cast throws ClassCastException.
        // The bound location is where the projectile was when it hit.
        engine.put("landLocation", ((ProjectileHitEvent) event).getEntity().getLocation());
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        for (Hook hook : hooks) {
            engine.put(hook.getAs(), hook);
        }

        item.getArrowLandAction().run();
    }

    public ItemsCore getItemsCore() {
        return itemsCore;
    }

    public File getFolder() {
        return folder;
    }

    public ItemManager getManager() {
        return manager;
    }

    public Core getCore() {
        return core;
    }

    public ScriptEngineManager getEngineManager() {
        return engineManager;
    }

    public ScriptEngine getEngine() {
        return engine;
    }

    public List<Hook> getHooks() {
        return hooks;
    }

    public Math getMath() {
        return math;
    }

    /**
     * Bound as "core" in every script; its public methods are the API scripts call.
     */
    public static class Core {
        protected final ItemsCore itemsCore;

        public Core(ItemsCore itemsCore) {
            this.itemsCore = itemsCore;
        }

        public BukkitRunnable createRunnable(String code) {
            return new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        // Replaces every whole word Math not preceded by a dot with
                        // java.lang.Math. For example, "Math.max(a, b)" is evaluated as
                        // "java.lang.Math.max(a, b)", while "java.lang.Math" and "MathUtil" are
                        // left alone. The rewrite also applies inside string literals.
                        itemsCore.getAction().getEngine().eval(code.replaceAll("(?<!\\.)\\bMath\\b", "java.lang.Math"));
                    } catch (ScriptException e) {
                        // ScriptException is checked and run() cannot declare it, so it is
                        // rethrown unchecked.
                        throw new RuntimeException(e);
                    }
                }
            };
        }

        /**
         * Cancels an event
         * @param e event
         */
        public void cancelEvent(Cancellable e) {
            e.setCancelled(true);
        }

        /**
         * Broadcasts a message to the entire server
         * @param msg message
         */
        public void broadcastMessage(String msg) {
            Bukkit.broadcastMessage(msg);
        }

        /**
         * Teleports an entity to a position
         * @param entity the entity
         * @param x the x axis
         * @param y the y axis
         * @param z the z axis
         */
        public void teleport(Entity entity, double x, double y, double z) {
            // Keeps the entity's world, yaw and pitch; only the coordinates change.
            entity.teleport(new Location(entity.getLocation().getWorld(), x, y, z, entity.getLocation().getYaw(), entity.getLocation().getPitch()));
        }

        /**
         * Teleports an entity to a position
         * @param entity the entity
         * @param destination the destination entity
         */
        public void teleport(Entity entity, Entity destination) {
            entity.teleport(destination);
        }

        /**
         * Sets an entity's yaw and pitch
         * @param entity the entity
         * @param yaw the yaw axis
         * @param pitch the pitch axis
         */
        public void setRotation(Entity entity, float yaw, float pitch) {
            // Rotation is applied by teleporting to the current position with the new yaw and
            // pitch.
            entity.teleport(new Location(entity.getLocation().getWorld(), entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ(), yaw, pitch));
        }

        /**
         * Gets all online players
         * @return list of players
         */
        public List<Player> onlinePlayers() {
            return (List<Player>) Bukkit.getOnlinePlayers();
        }

        /**
         * Gets a player by name
         * @param name name
         * @return player
         */
        public Player getPlayerByName(String name) {
            return Bukkit.getPlayer(name);
        }

        /**
         * Gets a player by uuid
         * @param uuid uuid
         * @return player
         */
        public Player getPlayerByUUID(String uuid) {
            // UUID.fromString throws IllegalArgumentException on malformed input.
            return Bukkit.getPlayer(UUID.fromString(uuid));
        }

        /**
         * Gets a player by uuid
         * @param uuid uuid
         * @return player
         */
        public Player getPlayerByUUID(UUID uuid) {
            return Bukkit.getPlayer(uuid);
        }

        /**
         * Gets nearby entities
         * @param x x axis
         * @param y y axis
         * @param z z axis
         * @return list of entities
         */
        public List<Entity> getNearbyEntities(Player player, double x, double y, double z) {
            return player.getNearbyEntities(x, y, z);
        }

        /**
         * Gets an entity in the world by id
         * @param world the world
         * @param id the entity id
         * @return entity
         */
        public Entity getEntityById(World world, int id) {
            // Linear scan over every entity in the world; returns null when no id matches.
            for (Entity entity : world.getEntities()) {
                if (entity.getEntityId() == id) {
                    return entity;
                }
            }
            return null;
        }

        /**
         * Gets an entity in the world by uuid
         * @param world the world
         * @param uuid the entity uuid
         * @return entity
         */
        public Entity getEntityByUUID(World world, String uuid) {
            for (Entity entity : world.getEntities()) {
                // The string is parsed on every comparison, so a malformed UUID throws
                // IllegalArgumentException only when the world has at least one entity. With no
                // entities the method returns null.
                if (Objects.equals(entity.getUniqueId(), UUID.fromString(uuid))) {
                    return entity;
                }
            }
            return null;
        }

        /**
         * Summons an entity at a location
         * @param world the world
         * @param type the entity type
         * @param x the x axis
         * @param y the y axis
         * @param z the z axis
         */
        public String summonEntity(World world, String type, double x, double y, double z) {
            // The type name must match an EntityType constant exactly, case included, or valueOf
            // throws IllegalArgumentException. The returned UUID string can be passed to
            // getEntityByUUID.
            return world.spawnEntity(new Location(world, x, y, z), EntityType.valueOf(type)).getUniqueId().toString();
        }

        /**
         * Damages an entity
         * @param entity the entity
         * @param amount the amount
         */
        public void damage(Entity entity, double amount) {
            // Entities that are not living are ignored.
            if (entity instanceof LivingEntity) {
                ((LivingEntity) entity).damage(amount);
            }
        }

        /**
         * Damages an entity
         * @param entity the entity
         * @param amount the amount
         * @param source the source
         */
        public void damage(Entity entity, double amount, Entity source) {
            if (entity instanceof LivingEntity) {
                ((LivingEntity)entity).damage(amount, source);
            }
        }

        /**
         * Get an itemstack from an item
         * @param item item
         * @return itemstack
         */
        public ItemStack getItemStack(Item item) {
            return itemsCore.getNmsAccess().createItem(item);
        }

        /**
         * Get the world by name
         * @param worldName world name
         * @return world
         */
        public World getWorld(String worldName) {
            return Bukkit.getServer().getWorld(worldName);
        }

        /**
         * Gets a block in the world at a coordinate
         * @param world the world
         * @param x the x axis
         * @param y the y axis
         * @param z the z axis
         * @return the block
         */
        public Block getBlockAt(World world, int x, int y, int z) {
            return world.getBlockAt(x, y, z);
        }

        /**
         * Gets a block in the world at a coordinate
         * @param location the location
         * @return the block
         */
        public Block getBlockAt(Location location) {
            return location.getWorld().getBlockAt(location);
        }

        /**
         * Gets a block in the world at a coordinate
         * @param world the world
         * @param x the x axis
         * @param y the y axis
         * @param z the z axis
         * @return the block
         */
        public Block getBlockAt(World world, double x, double y, double z) {
            // Selects the block containing the point; for example, x = -0.5 lands in block -1.
            return world.getBlockAt(new Location(world, x, y, z));
        }

        /**
         * Gets a material by name
         * @param materialName material name
         * @return the material
         */
        public Material getMaterial(String materialName) {
            // The name is upper-cased first, so "stone" and "STONE" both resolve; unknown names
            // throw IllegalArgumentException.
            return Material.valueOf(materialName.toUpperCase());
        }

        /**
         * Creates an explosion
         * @param world the world
         * @param x the x axis
         * @param y the y axis
         * @param z the z axis
         * @param power the explosion power
         */
        public void createExplosion(World world, double x, double y, double z, int power) {
            world.createExplosion(new Location(world, x, y, z), power);
        }

        /**
         * Creates an explosion
         * @param location the location
         * @param power the explosion power
         */
        public void createExplosion(Location location, int power) {
            location.getWorld().createExplosion(location, power);
        }

        /**
         * Creates a particle
         * @param world the world
         * @param x the x axis
         * @param y the y axis
         * @param z the z axis
         * @param particleName the particle name
         * @param speed the speed of particles
         * @param amount the amount of particles
         * @param lastForTicks for how long it lasts in ticks
         */
        public void createParticle(World world, double x, double y, double z, String particleName, int speed, int amount, int lastForTicks) {
            // First run on the next tick, then every tick until cancelled.
            new BukkitRunnable() {
                int i = 0;
                @Override
                public void run() {
                    // i counts ticks, and the tick that reaches lastForTicks still spawns. So
                    // lastForTicks = 3 spawns on three ticks, and 0 or a negative value still
                    // spawns once.
                    i++;
                    if (i >= lastForTicks) {
                        this.cancel();
                    }
                    itemsCore.getNmsAccess().handleParticle(new Location(world, x, y, z), particleName, speed, amount);
                }
            }.runTaskTimer(itemsCore, 0, 1);
        }

        /**
         * Creates a particle
         * @param location the location
         * @param particleName the particle name
         * @param speed the speed of particles
         * @param amount the amount of particles
         * @param lastForTicks for how long it lasts in ticks
         */
        public void createParticle(Location location, String particleName, int speed, int amount, int lastForTicks) {
            new BukkitRunnable() {
                int i = 0;
                @Override
                public void run() {
                    i++;
                    if (i >= lastForTicks) {
                        this.cancel();
                    }
                    itemsCore.getNmsAccess().handleParticle(location, particleName, speed, amount);
                }
            }.runTaskTimer(itemsCore, 0, 1);
        }

        /**
         * Get a location if an location object is needed
         * @param world the world
         * @param x x axis
         * @param y y axis
         * @param z z axis
         * @return location
         */
        public Location getLocation(World world, double x, double y, double z) {
            return new Location(world, x, y, z);
        }

        /**
         * Get sound by name
         * @param soundName the sound name
         * @return sound
         */
        public Sound getSound(String soundName) {
            // Unlike getMaterial, the name is not upper-cased, so it must match the constant
            // exactly.
            return Sound.valueOf(soundName);
        }

        /**
         * Shoots an arrow from a players location
         * @param player player
         */
        public Arrow shootArrow(Player player) {
            Arrow arrow = player.launchProjectile(Arrow.class);
            arrow.setShooter(player);
            return arrow;
        }

        /**
         * Gets a player's balance
         * @param player the player
         * @return balance
         */
        public double balance(Player player) {
            // Without Vault this logs and returns 0.0, which looks the same as an empty balance.
            if (!ItemsCore.getItemsCoreAPI().isUsingVault()) {
                Chat.log("&cMissing vault plugin to execute \"core.balance(Player)\"");
                return 0.0;
            }
            return itemsCore.getEcon().getBalance(player);
        }

        /**
         * Deposit to a player's balance
         * @param player the player
         * @param amount money amount
         * @return transaction was successful
         */
        public boolean deposit(Player player, double amount) {
            // Without Vault no transaction is attempted and false is returned.
            if (!ItemsCore.getItemsCoreAPI().isUsingVault()) {
                Chat.log("&cMissing vault plugin to execute \"core.deposit(Player, double)\"");
                return false;
            }
            return itemsCore.getEcon().depositPlayer(player, amount).transactionSuccess();
        }

        /**
         * Withdraw from a player's balance
         * @param player the player
         * @param amount money amount
         * @return transaction was successful
         */
        public boolean withdraw(Player player, double amount) {
            if (!ItemsCore.getItemsCoreAPI().isUsingVault()) {
                Chat.log("&cMissing vault plugin to execute \"core.withdraw(Player, double)\"");
                return false;
            }
            return itemsCore.getEcon().withdrawPlayer(player, amount).transactionSuccess();
        }

        /**
         * Creates a player head
         * @param playerName player name
         * @return the player head
         */
        public ItemStack playerHead(String playerName) {
            // Checks whether the running server has a PLAYER_HEAD constant to choose between the
            // newer and legacy material names. The names are looked up as strings so that neither
            // constant is referenced directly.
            boolean isNew = Arrays.stream(Material.values()).map(Material::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
            ItemStack item = new ItemStack(Material.valueOf(isNew ? "PLAYER_HEAD" : "SKULL_ITEM"));
            if (!isNew) {
                // On legacy SKULL_ITEM the head variant comes from the durability value, and 3 is
                // the player head.
                item.setDurability((short) 3);
            }
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            meta.setOwner(playerName);
            item.setItemMeta(meta);
            return item;
        }

        /**
         * Creates a player head
         * @param playerName player name
         * @return the player head
         */
        public ItemStack playerHead(String playerName, ItemStack itemStack) {
            boolean isNew = Arrays.stream(Material.values()).map(Material::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
            // A stack of the wrong material is logged and returned unchanged. Otherwise the given
            // stack itself is modified and returned.
            if (!itemStack.getType().equals(isNew ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM"))) {
                Chat.log("&cItem must be " + (isNew ? "'PLAYER_HEAD'" : "'SKULL_ITEM'"));
                return itemStack;
            }
            if (!isNew) {
                itemStack.setDurability((short)3);
            }
            SkullMeta meta = ((SkullMeta) itemStack.getItemMeta());
            meta.setOwner(playerName);
            itemStack.setItemMeta(meta);
            return itemStack;
        }

        /**
         * Gets a global variable
         * @param variable variable
         * @return the global variable
         */
        public Object getGlobalVariable(String variable) {
            Object result = itemsCore.getGlobalVariables().getConfig().get(variable);
            // A missing key is logged and yields the string "N/A", so a stored "N/A" cannot be
            // told apart from a missing variable.
            if (result == null) {
                Chat.log("&cVariable not found: '" + variable + "'");
                return "N/A";
            }
            return result;
        }

        /**
         * Sets a global variable and saves it
         * @param variable variable
         */
        public void setGlobalVariable(String variable, Object value) {
            itemsCore.getGlobalVariables().getConfig().set(variable, value);
            // Writes the config to disk on every call.
            itemsCore.getGlobalVariables().saveConfig();
        }

        /**
         * Unhides a player
         * @param player player
         */
        public void showPlayer(Player player) {
            PlayerData data = PlayerData.getByUUID(player.getUniqueId().toString());
            // Without PlayerData for the player, neither the hidden flag nor visibility changes.
            if (data == null) {
                return;
            }
            data.setHidden(false);
            for (Player p : Bukkit.getOnlinePlayers()) {
                // The player is skipped, so only other players are told to show them.
                if (p != player) {
                    p.showPlayer(player);
                }
            }
        }

        /**
         * Unhides a player for a duration
         * @param player        player
         * @param duration      duration (in ticks)
         */
        public void showPlayer(Player player, long duration) {
            showPlayer(player);
            // The player is hidden again after duration ticks, regardless of any change in
            // between. The scheduled call is the one-argument hidePlayer, so no further reveal is
            // scheduled.
            new BukkitRunnable() {
                @Override
                public void run() {
                    hidePlayer(player);
                }
            }.runTaskLater(itemsCore, duration);
        }

        /**
         * Hides a player
         * @param player player
         */
        public void hidePlayer(Player player) {
            PlayerData data = PlayerData.getByUUID(player.getUniqueId().toString());
            if (data == null) {
                return;
            }
            data.setHidden(true);
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.hidePlayer(player);
            }
        }

        /**
         * Hides a player for a duration
         * @param player        player
         * @param duration      duration (in ticks)
         */
        public void hidePlayer(Player player, long duration) {
            hidePlayer(player);
            // The player is shown again after duration ticks through the one-argument showPlayer,
            // so the cycle does not repeat.
            new BukkitRunnable() {
                @Override
                public void run() {
                    showPlayer(player);
                }
            }.runTaskLater(itemsCore, duration);
        }

        /**
         * Get the current time in ms
         * @return the current time in ms
         */
        public long getCurrentTimeMs() {
            return System.currentTimeMillis();
        }

        /**
         * Colors a string
         * @param s string
         * @return colored string
         */
        public String color(String s) {
            return ChatColor.translateAlternateColorCodes('&', s);
        }

        /**
         * Splash damages nearby
         * @param player player
         * @param damage damage
         * @param x x range
         * @param y y range
         * @param z z range
         */
        public void splashDamage(Player player, double damage, double x, double y, double z) {
            // x, y and z are half-extents of the box around the player. Damage is credited to the
            // player, who is skipped.
            List<Entity> entities = getNearbyEntities(player, x, y, z);
            for (Entity entity : entities) {
                if (entity == player) {
                    continue;
                }
                damage(entity, damage, player);
            }
            // Spawned after the damage, one block above the eye location.
            player.getWorld().spawnEntity(player.getEyeLocation().clone().add(0, 1, 0), EntityType.FIREBALL);
        }

        /**
         * Loads a class from an external jar and registers it as a hook
         * @param as hook as name
         * @param jarName jar file name
         * @param groupId main java path
         * @param artifactId main java class name
         */
        public void setHook(String as, String jarName, String groupId, String artifactId) {
            // Appended without checking the name. If two hooks share a name, the later one is
            // bound last at dispatch and wins.
            Hook hook = new Hook(itemsCore, as, jarName, groupId, artifactId);
            itemsCore.getAction().getHooks().add(hook);
        }

        /**
         * Gets class by path and name
         * @param name name and path
         * @return Class
         */
        public Class<?> getClassByName(String name) {
            try {
                // Class.forName resolves through this class's loader, so classes that exist only
                // in hook jars are not found here.
                return Class.forName(name);
            } catch (ClassNotFoundException e) {
                // A missing class is logged, the whole plugin is disabled and null is returned.
                Chat.log("&cClass with the name '" + name + "' cannot be found.");
                itemsCore.getServer().getPluginManager().disablePlugin(itemsCore);
            }
            return null;
        }
    }
}
