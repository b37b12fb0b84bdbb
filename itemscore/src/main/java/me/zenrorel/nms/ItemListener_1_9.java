/*
 * Bridges ItemsCore custom items to Bukkit events and NMS internals on a server with v1_9_R2
 * classes. Each event handler copies the relevant Bukkit stack to an NMS stack, reads the "icName"
 * tag, looks the item up in the item manager and, if the item defines the matching action, hands
 * the player, name and event to ActionCore. createItem writes those tags when building a stack,
 * while getId and getName read them back. The rest sends particles, block-crack packets, block
 * breaks and break sounds through packets, reflection and CraftBukkit handles. The two reflected
 * fields are resolved once at class load and shared by every playBlockSound call.
 */
package me.zenrorel.nms;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.item.Item;
import me.zenrorel.itemscore.item.actions.ActionCore;
import me.zenrorel.itemscore.item.actions.Hook;
import me.zenrorel.itemscore.item.stats.Stat;
import me.zenrorel.itemscore.nms.NMSAccess;
import me.zenrorel.itemscore.utils.Chat;

import net.minecraft.server.v1_9_R2.BlockPosition;
import net.minecraft.server.v1_9_R2.EnumParticle;
import net.minecraft.server.v1_9_R2.IBlockData;
import net.minecraft.server.v1_9_R2.ItemStack;
import net.minecraft.server.v1_9_R2.MinecraftKey;
import net.minecraft.server.v1_9_R2.NBTTagCompound;
import net.minecraft.server.v1_9_R2.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_9_R2.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_9_R2.SoundEffect;
import net.minecraft.server.v1_9_R2.SoundEffectType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_9_R2.CraftServer;
import org.bukkit.craftbukkit.v1_9_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_9_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_9_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_9_R2.util.CraftMagicNumbers;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.ProjectileHitEvent;
import org.bukkit.event.entity.ProjectileLaunchEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemListener_1_9 extends NMSAccess implements Listener {

    /**
     * Reflected field on SoundEffectType holding the break SoundEffect, read by playBlockSound;
     * stays null if the static lookup fails.
     */
    private static Field breakSound;
    /**
     * Reflected field on SoundEffect holding its MinecraftKey, whose text is turned into a Bukkit
     * Sound name in playBlockSound.
     */
    private static Field minecraftKey;

    static {

        // Lookup failures are only printed, so the class still loads, and later reflection in
        // playBlockSound fails inside its own try block instead.
        try {
            breakSound = SoundEffectType.class.getDeclaredField("o");
            breakSound.setAccessible(true);

            minecraftKey = SoundEffect.class.getDeclaredField("b");// Minecraft 1.9 field name
            minecraftKey.setAccessible(true);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration happens on construction, so each instance built registers its handlers once
     * more with the plugin manager.
     */
    public ItemListener_1_9(ItemsCore ic) {
        super(ic);
        Bukkit.getServer().getPluginManager().registerEvents(this, ic);
    }

    /**
     * Maps the four click kinds to ActionCore calls, passing true for block clicks and false for
     * air clicks; PHYSICAL interactions match no branch and do nothing.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void interact(PlayerInteractEvent e) {

        ActionCore actions = getItemsCore().getAction();
        ItemStack item = CraftItemStack.asNMSCopy(e.getItem());
        if (item == null) return;
        if (item.getTag() == null) return;
        if (item.getTag().getString("icName") == null) return;
        String itemName = item.getTag().getString("icName");
        Item itemObj = getItemsCore().getManager().getItemManager().getByName(itemName);
        if (itemObj == null) return;

        if (e.getAction().equals(Action.LEFT_CLICK_AIR)) {
            // The shifted variant is used only when the item defines a left-shift action; a
            // sneaking player holding an item without one falls back to the plain left click.
            if (e.getPlayer().isSneaking() && itemObj.getLeftSAction() != null) {
                actions.leftShifted(e.getPlayer(), itemName, false, e);
            } else {
                actions.leftClicked(e.getPlayer(), itemName, false, e);
            }
        }

        if (e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking() && itemObj.getLeftSAction() != null) {
                actions.leftShifted(e.getPlayer(), itemName, true, e);
            } else {
                actions.leftClicked(e.getPlayer(), itemName, true, e);
            }
        }

        if (e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            // As with left clicks, sneaking only selects rightShifted when a right-shift action
            // exists, otherwise rightClicked runs.
            if (e.getPlayer().isSneaking() && itemObj.getRightSAction() != null) {
                actions.rightShifted(e.getPlayer(), itemName, false, e);
            } else {
                actions.rightClicked(e.getPlayer(), itemName, false, e);
            }
        }

        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking() && itemObj.getRightSAction() != null) {
                actions.rightShifted(e.getPlayer(), itemName, true, e);
            } else {
                actions.rightClicked(e.getPlayer(), itemName, true, e);
            }
        }
    }

    /**
     * Fires at most one shift action per toggle: the held item is tried first, then worn armor in
     * getArmorContents order, and the first match ends the method.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void toggleSneak(PlayerToggleSneakEvent e) {

        ActionCore actions = getItemsCore().getAction();
        ItemStack item = CraftItemStack.asNMSCopy(e.getPlayer().getItemInHand());

        if (item != null && item.getTag() != null && item.getTag().getString("icName") != null) {
            String itemName = item.getTag().getString("icName");
            Item itemObj = getItemsCore().getManager().getItemManager().getByName(itemName);
            if (itemObj != null) {
                // Armor-flagged items are skipped here even when held, so their shift action is
                // only reached through the armor loop below.
                if (!itemObj.isArmor()) {
                    if (itemObj.getShiftAction() != null) {
                        // isSneaking reports the new state, so releasing sneak returns without
                        // falling through to the armor check, and only starting to sneak triggers
                        // the action.
                        if (!e.isSneaking()) return;
                        actions.shifted(e.getPlayer(), itemName, e);
                        return;
                    }
                }
            }
        }

        for (org.bukkit.inventory.ItemStack itemStack : e.getPlayer().getInventory().getArmorContents()) {
            item = CraftItemStack.asNMSCopy(itemStack);
            if (item == null) continue;
            if (item.getTag() == null) continue;
            if (item.getTag().getString("icName") == null) continue;
            String itemName = item.getTag().getString("icName");
            Item itemObj = getItemsCore().getManager().getItemManager().getByName(itemName);
            if (itemObj == null) continue;
            if (!itemObj.isArmor()) continue;
            if (itemObj.getShiftAction() == null) continue;
            // Same rule as for the held item: a qualifying armor piece on sneak release stops the
            // search without firing.
            if (!e.isSneaking()) return;
            actions.shifted(e.getPlayer(), itemName, e);
            return;
        }
    }


    /**
     * Items with a drop action never actually leave the player: the drop is cancelled before the
     * action runs.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void drop(PlayerDropItemEvent e) {
        ActionCore actions = getItemsCore().getAction();
        ItemStack item = CraftItemStack.asNMSCopy(e.getItemDrop().getItemStack());
        if (item == null) return;
        if (item.getTag() == null) return;
        if (item.getTag().getString("icName") == null) return;
        String itemName = item.getTag().getString("icName");
        Item itemObj = getItemsCore().getManager().getItemManager().getByName(itemName);
        if (itemObj == null) return;
        if (itemObj.getDropAction() == null) return;

        e.setCancelled(true);
        actions.dropped(e.getPlayer(), itemName, e);
    }

    /**
     * Builds a Bukkit stack from an Item definition: coloured display name, lore of coloured stat
     * lines, then a blank separator line, then the item's own lore lines as given.
     */
    @Override
    public org.bukkit.inventory.ItemStack createItem(Item item) {
        org.bukkit.inventory.ItemStack itemStack = new org.bukkit.inventory.ItemStack(Material.getMaterial(item.getMaterial()));
        ItemMeta itemMeta = itemStack.getItemMeta();
        itemMeta.setDisplayName(Chat.color(item.getFancyName()));

        List<String> lore = new ArrayList<>();

        for (Stat stat : item.getStats()) {
            lore.add(Chat.color(stat.getFancyName() + ": " + stat.getFancyValue()));
        }
        lore.add("");
        lore.addAll(item.getLore());

        itemMeta.setLore(lore);
        itemStack.setItemMeta(itemMeta);

        // "N/A" marks an item with no skull owner; any other value applies the owner only if the
        // material is a player head.
        if (!item.getSkullOwner().equalsIgnoreCase("N/A")) {
            // Detects the head material by name so the same code resolves PLAYER_HEAD where that
            // constant exists and SKULL_ITEM where it does not, without referencing either
            // constant directly.
            boolean isNew = Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
            if (itemStack.getType().equals(isNew ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM"))) {
                SkullMeta skullMeta = (SkullMeta) itemStack.getItemMeta();
                skullMeta.setOwner(item.getSkullOwner());
                itemStack.setItemMeta(skullMeta);
            }
        }

        ItemStack nmsStack = CraftItemStack.asNMSCopy(itemStack);
        NBTTagCompound nbtTagCompound = nmsStack.getTag() != null ? nmsStack.getTag() : new NBTTagCompound();
        nbtTagCompound.setString("icName", item.getName());
        // Appending a random UUID to the item id gives each created stack its own icId, so two
        // stacks of the same Item differ; for example an id of 7 yields "7" followed by a
        // 36-character UUID.
        nbtTagCompound.setString("icId", item.getId() + UUID.randomUUID());
        nbtTagCompound.setInt("Unbreakable", 1);

        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * Sends the particle packet amount times, rounding up the float count through the loop test,
     * for example 2.5 gives three sends; each packet goes only to players in the same world within
     * 25 blocks.
     */
    @Override
    public void handleParticle(Location location, String particle, int speed, float amount) {
        // valueOf throws IllegalArgumentException when the name matches no EnumParticle constant,
        // and nothing here catches it.
        EnumParticle enumParticle = EnumParticle.valueOf(particle);
        World world = location.getWorld();

        for (int i = 0; i < amount; i++) {
            // Zero offsets and a count of 1 place each particle exactly at the location; speed is
            // widened to the packet's float parameter.
            PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(enumParticle, true, (float) location.getX(), (float) location.getY(), (float) location.getZ(), 0.0F, 0.0F, 0.0F, speed, 1, new int[0]);
            for (Player player : world.getPlayers()) {
                if (player.getLocation().distance(location) < 25) {
                    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
                }
            }
        }
    }

    /**
     * Returns the unique icId written by createItem, or null when there is no stack or no tag.
     */
    @Override
    public String getId(org.bukkit.inventory.ItemStack itemStack) {
        ItemStack item = CraftItemStack.asNMSCopy(itemStack);
        if (item == null) return null;
        if (item.getTag() == null) return null;
        return item.getTag().getString("icId");
    }

    /**
     * Returns the item definition name written by createItem, or null when there is no stack or no
     * tag.
     */
    @Override
    public String getName(org.bukkit.inventory.ItemStack itemStack) {
        ItemStack item = CraftItemStack.asNMSCopy(itemStack);
        if (item == null) return null;
        if (item.getTag() == null) return null;
        return item.getTag().getString("icName");
    }

    /**
     * Runs the item's damage script only for player attackers, first binding the script variables
     * it can read.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player)) return;
        Player player = (Player) e.getDamager();
        org.bukkit.inventory.ItemStack itemStack = player.getItemInHand();
        if (itemStack == null) return;
        if (itemStack.getType().equals(Material.AIR)) return;
        ItemStack item = CraftItemStack.asNMSCopy(itemStack);
        if (item == null) return;
        if (item.getTag() == null) return;
        if (item.getTag().getString("icName") == null) return;
        Item itemObj = getItemsCore().getManager().getItemManager().getByName(item.getTag().getString("icName"));
        if (itemObj == null) return;
        if (itemObj.getDamageEvent() == null) return;

        getItemsCore().getAction().getEngine().put("core", getItemsCore().getAction().getCore());
        getItemsCore().getAction().getEngine().put("attacker", e.getDamager());
        getItemsCore().getAction().getEngine().put("victim", e.getEntity());
        getItemsCore().getAction().getEngine().put("item", itemObj);
        getItemsCore().getAction().getEngine().put("cause", e.getCause());
        getItemsCore().getAction().getEngine().put("damage", e.getDamage());
        getItemsCore().getAction().getEngine().put("event", e);
        getItemsCore().getAction().getEngine().put("api", ItemsCore.getItemsCoreAPI());
        // Hooks are bound after the built-in names, so a hook whose getAs matches one of them,
        // such as "item", replaces that binding.
        for (Hook hook : getItemsCore().getAction().getHooks()) {
            getItemsCore().getAction().getEngine().put(hook.getAs(), hook);
        }
        itemObj.damageEvent.run();
    }

    /**
     * getOffHandItem is the stack that ends up in the off hand after the swap, so the action
     * belongs to the item moved out of the main hand.
     */
    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent e) {
        ActionCore actions = getItemsCore().getAction();
        if (e.getOffHandItem() == null) return;
        ItemStack item = CraftItemStack.asNMSCopy(e.getOffHandItem());
        if (item == null) return;
        if (item.getTag() == null) return;
        if (item.getTag().getString("icName") == null) return;
        String itemName = item.getTag().getString("icName");
        Item itemObj = getItemsCore().getManager().getItemManager().getByName(itemName);
        if (itemObj == null) return;
        if (itemObj.getSwapAction() == null) return;

        actions.swap(e.getPlayer(), itemName, e);
    }

    /**
     * Covers any living shooter, players and mobs alike, using the item in its main hand when the
     * projectile is launched.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShoot(ProjectileLaunchEvent e) {
        // Projectiles fired by dispensers have no living shooter
        if (!(e.getEntity().getShooter() instanceof LivingEntity)) return;
        LivingEntity shooter = (LivingEntity) e.getEntity().getShooter();
        ActionCore actions = getItemsCore().getAction();
        ItemStack item = CraftItemStack.asNMSCopy(shooter.getEquipment().getItemInHand());
        if (item == null) return;
        if (item.getTag() == null) return;
        if (item.getTag().getString("icName") == null) return;
        String itemName = item.getTag().getString("icName");
        Item itemObj = getItemsCore().getManager().getItemManager().getByName(itemName);
        if (itemObj == null) return;
        if (itemObj.getShootAction() == null) return;
        actions.shoot(shooter, itemName, e);
    }

    /**
     * Runs the pickup action without cancelling, so the item is still picked up unless the action
     * itself cancels the event.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(PlayerPickupItemEvent e) {
        ActionCore actions = getItemsCore().getAction();
        ItemStack item = CraftItemStack.asNMSCopy(e.getItem().getItemStack());
        if (item == null) return;
        if (item.getTag() == null) return;
        if (item.getTag().getString("icName") == null) return;
        String itemName = item.getTag().getString("icName");
        Item itemObj = getItemsCore().getManager().getItemManager().getByName(itemName);
        if (itemObj == null) return;
        if (itemObj.getPickupAction() == null) return;
        actions.pickup(e.getPlayer(), itemName, e);
    }

    /**
     * Only arrows shot by players qualify, and the item checked is whatever the player holds when
     * the arrow lands, not necessarily the bow that fired it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void arrowLand(ProjectileHitEvent e) {
        if (!e.getEntityType().equals(EntityType.ARROW)) return;
        if (!(e.getEntity().getShooter() instanceof Player)) return;
        ActionCore actions = getItemsCore().getAction();
        ItemStack item = CraftItemStack.asNMSCopy(((Player) e.getEntity().getShooter()).getItemInHand());
        if (item == null) return;
        if (item.getTag() == null) return;
        if (item.getTag().getString("icName") == null) return;
        String itemName = item.getTag().getString("icName");
        Item itemObj = getItemsCore().getManager().getItemManager().getByName(itemName);
        if (itemObj == null) return;
        if (itemObj.getArrowLandAction() == null) return;
        actions.arrowLand((LivingEntity) e.getEntity().getShooter(), itemName, e);
    }

    /**
     * Sends the crack animation to players in the block's dimension within 120 blocks; passing
     * null as the first argument excludes no player. The id from getBlockEntityId lets repeated
     * calls for one block update the same animation.
     */
    @Override
    public void sendBreakPacket(int stage, Block block) {
        ((CraftServer) Bukkit.getServer()).getHandle().sendPacketNearby(null, block.getX(), block.getY(), block.getZ(), 120, ((CraftWorld) block.getWorld()).getHandle().dimension, new PacketPlayOutBlockBreakAnimation(getBlockEntityId(block), getBlockPosition(block), stage));
    }

    /**
     * Breaks the block through the player's interaction manager, so the break is processed as that
     * player's own.
     */
    @Override
    public void sendBreakBlock(Player player, Block block) {
        ((CraftPlayer) player).getHandle().playerInteractManager.breakBlock(getBlockPosition(block));
    }

    /**
     * Looks up the block's break sound through its NMS sound type and plays it at full volume and
     * normal pitch; for example a key "block.stone.break" becomes the Bukkit name
     * BLOCK_STONE_BREAK.
     */
    @Override
    public void playBlockSound(Block block) {
        try {
            SoundEffectType soundEffectType = CraftMagicNumbers.getBlock(block).w();
            SoundEffect soundEffect = (SoundEffect) breakSound.get(soundEffectType);
            MinecraftKey minecraftKey = (MinecraftKey) ItemListener_1_9.minecraftKey.get(soundEffect);
            String name = minecraftKey.a();
            // The key text must map onto a Bukkit Sound constant after this rewrite; if it does
            // not, valueOf throws and the catch below prints it and plays nothing.
            name = name.toUpperCase().replaceAll("\\.", "_");
            block.getWorld().playSound(block.getLocation(), Sound.valueOf(name), 1.0f, 1.0f);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BlockPosition getBlockPosition(Block block) {
        return new BlockPosition(block.getX(), block.getY(), block.getZ());
    }

    /**
     * Packs the block position into one int: low 12 bits of x in bits 20 to 31, low 12 bits of z
     * in bits 8 to 19 and low 8 bits of y in bits 0 to 7. For example x=5, z=3, y=64 gives 5242880
     * + 768 + 64 = 5243712. Positions whose x or z differ by a multiple of 4096 share an id.
     */
    private int getBlockEntityId(Block block) {
        return (block.getX() & 0xFFF) << 20 | (block.getZ() & 0xFFF) << 8 | block.getY() & 0xFF;
    }

    /**
     * Decides whether the item mines the material faster than the base speed of 1.0.
     */
    @Override
    public boolean canBreak(org.bukkit.inventory.ItemStack item, Material material) {
        net.minecraft.server.v1_9_R2.Block block = CraftMagicNumbers.getBlock(material);
        // Materials with no block form yield no NMS block, and such a material is reported as
        // unbreakable.
        if (block == null) {
            return false;
        }
        IBlockData data = block.getBlockData();
        // The null and AIR checks come first so getItem is only called for a real item type.
        return item != null && item.getType() != Material.AIR && CraftMagicNumbers.getItem(item.getType()).getDestroySpeed(CraftItemStack.asNMSCopy(item), data) > 1.0;
    }
}
