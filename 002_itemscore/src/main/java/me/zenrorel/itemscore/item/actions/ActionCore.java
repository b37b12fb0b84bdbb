package me.zenrorel.itemscore.item.actions;

import java.io.File;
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

public class ActionCore {

    private final ItemsCore itemsCore;
    private File folder;
    private ItemManager manager;
    private final Core core;
    private final ScriptEngineManager engineManager = new ScriptEngineManager();
    private final ScriptEngine engine;
    private Math math;

    public ActionCore(ItemsCore itemsCore) {
        this.itemsCore = itemsCore;
        this.core = new Core(itemsCore);
        this.engine = engineManager.getEngineByName("nashorn");

    }

    public void setManager(ItemManager manager) {
        this.manager = manager;
        this.folder = manager.getFolder();
    }

    public void dropped(Player player, String name, Event event)
    {
        Item item = manager.getByName(name);
            if (item == null) {
                return;
            }
            if (item.getDropAction() == null) {
                return;
            }
            engine.put("player", player);
            engine.put("item", item);
            engine.put("core", core);
            engine.put("api", ItemsCore.getItemsCoreAPI());
            engine.put("event", event);
            item.getDropAction().run();
    }

    public void leftClicked(Player player, String name, boolean block, Event event)
    {
        Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getLeftAction() == null) {
            return;
        }
        if(!item.getNeedBlock().equals("BOTH") && item.getNeedBlock().equals("YES") && !block)
            return;
        if(!item.getNeedBlock().equals("BOTH") && item.getNeedBlock().equals("NO") && block)
            return;
        if(engine == null)
        {
            Chat.log("&cUnexpected error, please report to the developer with the following messages: ");
            for (ScriptEngineFactory e : engineManager.getEngineFactories())
            {
                Chat.log("&c  " + e.getEngineName());
            }
            Bukkit.getServer().getPluginManager().disablePlugin(itemsCore);
            return;
        }
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        item.getLeftAction().run();
    }

    public void leftShifted(Player player, String name, boolean block, Event event)
    {
        Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getLeftSAction() == null) {
            return;
        }
        if(!item.getNeedBlock().equals("BOTH") && item.getNeedBlock().equals("YES") && !block)
            return;
        if(!item.getNeedBlock().equals("BOTH") && item.getNeedBlock().equals("NO") && block)
            return;
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        item.getLeftSAction().run();
    }

    public void rightClicked(Player player, String name, boolean block, Event event)
    {
        Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getRightAction() == null) {
            return;
        }
        if(!item.getNeedBlock().equals("BOTH") && item.getNeedBlock().equals("YES") && !block)
            return;
        if(!item.getNeedBlock().equals("BOTH") && item.getNeedBlock().equals("NO") && block)
            return;
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        item.getRightAction().run();
    }

    public void rightShifted(Player player, String name, boolean block, Event event)
    {
        Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getRightSAction() == null) {
            return;
        }
        if(!item.getNeedBlock().equals("BOTH") && item.getNeedBlock().equals("YES") && !block)
            return;
        if(!item.getNeedBlock().equals("BOTH") && item.getNeedBlock().equals("NO") && block)
            return;
        engine.put("player", player);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        item.getRightSAction().run();
    }

    public void shifted(Player player, String name, Event event)
    {
        Item item = manager.getByName(name);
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
        item.getShiftAction().run();
    }

    public void pieceBonus(Player player, String name, Event event)
    {
        Item item = manager.getByName(name);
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
        item.getPieceBonus().run();
    }

    public void swap(Player player, String name, Event event)
    {
        Item item = manager.getByName(name);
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
        item.getSwapAction().run();
    }

    public void shoot(LivingEntity shooter, String name, Event event)
    {
        Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getShootAction() == null) {
            return;
        }
        engine.put("shooter", shooter);
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
        item.getShootAction().run();
    }

    public void pickup(Player player, String name, Event event)
    {
        Item item = manager.getByName(name);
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
        item.getPickupAction().run();
    }

    public void arrowLand(LivingEntity livingEntity, String name, Event event)
    {
        Item item = manager.getByName(name);
        if (item == null) {
            return;
        }
        if (item.getArrowLandAction() == null) {
            return;
        }
        engine.put("shooter", livingEntity);
        engine.put("landLocation", ((ProjectileHitEvent)event).getEntity().getLocation());
        engine.put("item", item);
        engine.put("core", core);
        engine.put("api", ItemsCore.getItemsCoreAPI());
        engine.put("event", event);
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

    public Math getMath() {
        return math;
    }

    public static class Core
    {
        private final ItemsCore itemsCore;
        public Core(ItemsCore itemsCore)
        {
            this.itemsCore = itemsCore;
        }

        public BukkitRunnable createRunnable(String code)
        {

            return new BukkitRunnable() {
                @Override
                public void run() {
                    try {
                        itemsCore.getAction().getEngine().eval(code.replaceAll("Math", "java.lang.Math"));
                    } catch (ScriptException e) {
                        throw new RuntimeException(e);
                    }
                }
            };
        }

        public void cancelEvent(Cancellable e)
        {
            e.setCancelled(true);
        }

        public void broadcastMessage(String msg)
        {
            Bukkit.broadcastMessage(msg);
        }

        public void teleport(Entity entity, double x, double y, double z)
        {
            entity.teleport(new Location(entity.getLocation().getWorld(), x, y, z, entity.getLocation().getYaw(), entity.getLocation().getPitch()));
        }

        public void teleport(Entity entity, Entity destination)
        {
            entity.teleport(destination);
        }

        public void setRotation(Entity entity, float y, float p)
        {
            entity.teleport(new Location(entity.getLocation().getWorld(), entity.getLocation().getX(), entity.getLocation().getY(), entity.getLocation().getZ(), y, p));
        }

        public List<Player> onlinePlayers()
        {
            return (List<Player>) Bukkit.getOnlinePlayers();
        }

        public Player getPlayerByName(String name)
        {
            return Bukkit.getPlayer(name);
        }

        public Player getPlayerByUUID(String uuid)
        {
            try {
                return Bukkit.getPlayer(UUID.fromString(uuid));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }

        public Player getPlayerByUUID(UUID uuid)
        {
            return Bukkit.getPlayer(uuid);
        }

        public List<Entity> getNearbyEntities(Player player, double x, double y, double z)
        {
            return player.getNearbyEntities(x, y, z);
        }

        public Entity getEntityById(World world, int id)
        {
            for(Entity entity : world.getEntities())
                if(entity.getEntityId() == id)
                    return entity;
                return null;
        }

        public Entity getEntityByUUID(World world, String uuid)
        {
            for(Entity entity : world.getEntities())
                if(Objects.equals(entity.getUniqueId(), UUID.fromString(uuid)))
                    return entity;
            return null;
        }

        public String summonEntity(World world, String type, double x, double y, double z)
        {
            return world.spawnEntity(new Location(world, x, y, z), EntityType.valueOf(type)).getUniqueId().toString();
        }

        public void damage(Entity entity, double amount)
        {
            if(!(entity instanceof LivingEntity))
                return;
            ((LivingEntity)entity).damage(amount);
        }

        public void damage(Entity entity, double amount, Entity source)
        {
            if(!(entity instanceof LivingEntity))
                return;
            ((LivingEntity)entity).damage(amount, source);
        }

        public ItemStack getItemStack(Item item)
        {
            return itemsCore.getNmsAccess().createItem(item);
        }

        public World getWorld(String worldName)
        {
            return Bukkit.getServer().getWorld(worldName);
        }

        public Block getBlockAt(World world, int x, int y, int z)
        {
            return world.getBlockAt(x, y, z);
        }

        public Block getBlockAt(Location location)
        {
            return location.getWorld().getBlockAt(location);
        }

        public Block getBlockAt(World world, double x, double y, double z)
        {
            return world.getBlockAt(new Location(world, x, y, z));
        }

        public Material getMaterial(String materialName)
        {
            return Material.valueOf(materialName.toUpperCase());
        }

        public void createExplosion(World world, double x, double y, double z, int power)
        {
            world.createExplosion(new Location(world, x, y, z), power);
        }

        public void createExplosion(Location location, int power)
        {
            location.getWorld().createExplosion(location, power);
        }

        public void createParticle(World world, double x, double y, double z, String particleName, int speed, int amount, int lastForTicks)
        {
            new BukkitRunnable() {
                int i = 0;
            @Override
            public void run() {
                i++;
                itemsCore.getNmsAccess().handleParticle(new Location(world, x, y, z), particleName, speed, amount);
                if(i >= lastForTicks)
                    this.cancel();
            }
        }.runTaskTimer(itemsCore, 0, 1);
        }

        public void createParticle(Location location, String particleName, int speed, int amount, int lastForTicks)
        {
            new BukkitRunnable() {
                int i = 0;
            @Override
            public void run() {
                i++;
                itemsCore.getNmsAccess().handleParticle(location, particleName, speed, amount);
                if(i >= lastForTicks)
                    this.cancel();
            }
        }.runTaskTimer(itemsCore, 0, 1);
        }

        public Location getLocation(World world, double x, double y, double z)
        {
            return new Location(world, x, y, z);
        }

        public Sound getSound(String soundName)
        {
            return Sound.valueOf(soundName);
        }

        public Arrow shootArrow(Player player)
        {
            Arrow arrow = player.launchProjectile(Arrow.class);
            arrow.setShooter(player);
            return arrow;
        }

        public double balance(Player player)
        {
            if(!ItemsCore.getItemsCoreAPI().isUsingVault())
            {
                Chat.log("&cMissing vault plugin to execute \"core.balance(Player)\"");
                return 0.0;
            }
            return itemsCore.getEcon().getBalance(player);
        }

        public boolean deposit(Player player, double amount)
        {
            if(!ItemsCore.getItemsCoreAPI().isUsingVault())
            {
                Chat.log("&cMissing vault plugin to execute \"core.deposit(Player, double)\"");
                return false;
            }
            return itemsCore.getEcon().depositPlayer(player, amount).transactionSuccess();
        }

        public boolean withdraw(Player player, double amount)
        {
            if(!ItemsCore.getItemsCoreAPI().isUsingVault())
            {
                Chat.log("&cMissing vault plugin to execute \"core.withdraw(Player, double)\"");
                return false;
            }
            return itemsCore.getEcon().withdrawPlayer(player, amount).transactionSuccess();
        }

        public ItemStack playerHead(String playerName)
        {
            boolean isNew = Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
            ItemStack item = new ItemStack(Material.valueOf(isNew ? "PLAYER_HEAD" : "SKULL_ITEM"));
            if(!isNew)
                item.setDurability((short)3);
            SkullMeta meta = (SkullMeta) item.getItemMeta();
            meta.setOwner(playerName);
            item.setItemMeta(meta);
            return item;
        }

        public ItemStack playerHead(String playerName, ItemStack itemStack)
        {
            boolean isNew = Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
            if(!itemStack.getType().equals(isNew ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM")))
            {
                Chat.log("&cItem must be " + (isNew ? "'PLAYER_HEAD'" : "'SKULL_ITEM'"));
                return itemStack;
            }
            if(!isNew)
                itemStack.setDurability((short)3);
            SkullMeta meta = (SkullMeta) itemStack.getItemMeta();
            meta.setOwner(playerName);
            itemStack.setItemMeta(meta);
            return itemStack;
        }

        public Object getGlobalVariable(String variable)
        {
            Object result = itemsCore.getGlobalVariables().getConfig().get(variable);
            if(result == null)
            {
                Chat.log("&cVariable not found: '" + variable + "'");
                return "N/A";
            }
            return result;
        }

        public void setGlobalVariable(String variable, Object value)
        {
            itemsCore.getGlobalVariables().getConfig().set(variable, value);
            itemsCore.getGlobalVariables().saveConfig();
        }

        public void showPlayer(Player player)
        {
            PlayerData data = PlayerData.getByUUID(player.getUniqueId().toString());
            if(data == null)
                return;
            data.setHidden(false);
            for(Player p : Bukkit.getOnlinePlayers())
                if(p != player)
                    p.showPlayer(player);
        }

        public void showPlayer(Player player, long duration)
        {
            showPlayer(player);
            new BukkitRunnable() {
                @Override
                public void run()
                {
                    hidePlayer(player);
                }
            }.runTaskLaterAsynchronously(itemsCore, duration);
        }

        public void hidePlayer(Player player)
        {
            PlayerData data = PlayerData.getByUUID(player.getUniqueId().toString());
            if(data == null)
                return;
            data.setHidden(true);
            for(Player p : Bukkit.getOnlinePlayers())
                p.hidePlayer(player);
        }

        public void hidePlayer(Player player, long duration)
        {
            hidePlayer(player);
            new BukkitRunnable() {
                @Override
                public void run()
                {
                    showPlayer(player);
                }
            }.runTaskLaterAsynchronously(itemsCore, duration);
        }

    }
}
