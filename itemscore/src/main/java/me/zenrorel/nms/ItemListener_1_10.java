/*
 * Bridges ItemsCore's custom items to the 1.10 server internals by reading the "icName" tag off
 * item stacks and routing Bukkit events to the matching ActionCore callbacks. Each event handler
 * follows the same path: copy the relevant Bukkit stack to an NMS stack, read its "icName" tag,
 * look the name up in the item manager, check that the item defines the relevant action, then hand
 * the player, name and event to ActionCore. createItem builds stacks that carry that tag, and
 * getId/getName read it back. The remaining overrides send break-animation and particle packets,
 * break blocks, play break sounds and test tool speed using the same NMS types.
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

import net.minecraft.server.v1_10_R1.BlockPosition;
import net.minecraft.server.v1_10_R1.EnumParticle;
import net.minecraft.server.v1_10_R1.IBlockData;
import net.minecraft.server.v1_10_R1.ItemStack;
import net.minecraft.server.v1_10_R1.MinecraftKey;
import net.minecraft.server.v1_10_R1.NBTTagCompound;
import net.minecraft.server.v1_10_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_10_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_10_R1.SoundEffect;
import net.minecraft.server.v1_10_R1.SoundEffectType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_10_R1.CraftServer;
import org.bukkit.craftbukkit.v1_10_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_10_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_10_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_10_R1.util.CraftMagicNumbers;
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

/**
 * This is the implementation of net.minecraft.server.v1_10_R1. It adds all normal actions
 * and creates the item.
 */
public class ItemListener_1_10 extends NMSAccess implements Listener {

    // Obfuscated fields holding the break sound of a SoundEffectType and the key of a SoundEffect
    private static Field breakSound;
    private static Field minecraftKey;

    static {
        // Runs once at class load; if either lookup fails the trace is printed and the field stays
        // null, so playBlockSound then fails inside its own try block and prints that trace too.
        try {
            breakSound = SoundEffectType.class.getDeclaredField("o");
            breakSound.setAccessible(true);
            minecraftKey = SoundEffect.class.getDeclaredField("b");
            minecraftKey.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers itself with the plugin manager, so simply constructing it activates every handler
     * below.
     */
    public ItemListener_1_10(ItemsCore itemsCore) {
        super(itemsCore);
        Bukkit.getServer().getPluginManager().registerEvents(this, itemsCore);
    }

    /**
     * Only the item in the used hand is examined, and an untagged or unknown stack ends the
     * handler silently.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void interact(PlayerInteractEvent e) {
        ActionCore action = getItemsCore().getAction();

        ItemStack item = CraftItemStack.asNMSCopy(e.getItem());
        if (item == null) {
            return;
        }
        if (item.getTag() == null) {
            return;
        }
        if (item.getTag().getString("icName") == null) {
            return;
        }

        String name = item.getTag().getString("icName");

        Item icItem = getItemsCore().getManager().getItemManager().getByName(name);

        if (icItem == null) {
            return;
        }

        // The four checks are independent, but an event has a single action, so at most one branch
        // runs and PHYSICAL actions run none. Sneaking picks the shifted callback only when the
        // item defines one; otherwise a sneaking click still fires the plain click callback. The
        // boolean passed is false for air clicks and true for block clicks.
        if (e.getAction().equals(Action.LEFT_CLICK_AIR)) {
            if (e.getPlayer().isSneaking() && icItem.getLeftSAction() != null) {
                action.leftShifted(e.getPlayer(), name, false, e);
            } else {
                action.leftClicked(e.getPlayer(), name, false, e);
            }
        }
        if (e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking() && icItem.getLeftSAction() != null) {
                action.leftShifted(e.getPlayer(), name, true, e);
            } else {
                action.leftClicked(e.getPlayer(), name, true, e);
            }
        }
        if (e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            if (e.getPlayer().isSneaking() && icItem.getRightSAction() != null) {
                action.rightShifted(e.getPlayer(), name, false, e);
            } else {
                action.rightClicked(e.getPlayer(), name, false, e);
            }
        }
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking() && icItem.getRightSAction() != null) {
                action.rightShifted(e.getPlayer(), name, true, e);
            } else {
                action.rightClicked(e.getPlayer(), name, true, e);
            }
        }
    }

    /**
     * The held item wins: a non-armor item with a shift action fires and returns only when the
     * player starts sneaking. Releasing sneak, or a held item that does not qualify, falls through
     * to the armor scan.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void toggleSneak(PlayerToggleSneakEvent e) {
        ActionCore action = getItemsCore().getAction();

        ItemStack handItem = CraftItemStack.asNMSCopy(e.getPlayer().getItemInHand());

        if (handItem != null && handItem.getTag() != null && handItem.getTag().getString("icName") != null) {
            String name = handItem.getTag().getString("icName");

            Item icItem = getItemsCore().getManager().getItemManager().getByName(name);
            if (icItem != null) {
                if (!icItem.isArmor()) {
                    if (icItem.getShiftAction() != null) {
                        if (e.isSneaking()) {
                            action.shifted(e.getPlayer(), name, e);
                            return;
                        }
                    }
                }
            }
        }

        // Armor pieces are checked in getArmorContents order, and pieces without a shift action
        // are skipped. The first armor item that has a shift action ends the scan whether or not
        // the player is sneaking, so at most one armor callback fires per toggle.
        for (org.bukkit.inventory.ItemStack armor : e.getPlayer().getInventory().getArmorContents()) {
            ItemStack item = CraftItemStack.asNMSCopy(armor);
            if (item == null || item.getTag() == null || item.getTag().getString("icName") == null) {
                continue;
            }
            String name = item.getTag().getString("icName");
            Item icItem = getItemsCore().getManager().getItemManager().getByName(name);
            if (icItem != null && icItem.isArmor()) {
                if (icItem.getShiftAction() == null) {
                    continue;
                }
                if (e.isSneaking()) {
                    action.shifted(e.getPlayer(), name, e);
                }
                return;
            }
        }
    }

    /**
     * Only items that define a drop action are intercepted; all other drops go ahead untouched.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void drop(PlayerDropItemEvent e) {
        ActionCore action = getItemsCore().getAction();

        ItemStack item = CraftItemStack.asNMSCopy(e.getItemDrop().getItemStack());
        if (item == null) {
            return;
        }
        if (item.getTag() == null) {
            return;
        }
        if (item.getTag().getString("icName") == null) {
            return;
        }

        String name = item.getTag().getString("icName");

        Item icItem = getItemsCore().getManager().getItemManager().getByName(name);

        if (icItem == null) {
            return;
        }

        if (icItem.getDropAction() == null) {
            return;
        }

        // The drop is cancelled before the callback runs, so Bukkit keeps the item with the player
        // and the callback decides what happens instead.
        e.setCancelled(true);
        action.dropped(e.getPlayer(), name, e);
    }

    /**
     * Builds the display stack from the item's material name, coloured display name and lore, then
     * stamps identifying NBT on an NMS copy. The lore is one coloured "name: value" line per stat,
     * then a blank line, then the item's own lore lines unchanged; for example two stats and one
     * lore line give four lore lines.
     */
    @Override
    public org.bukkit.inventory.ItemStack createItem(Item item) {
        org.bukkit.inventory.ItemStack is = new org.bukkit.inventory.ItemStack(Material.getMaterial(item.getMaterial()));
        ItemMeta meta = is.getItemMeta();
        meta.setDisplayName(Chat.color(item.getFancyName()));
        List<String> lore = new ArrayList<>();
        for (Stat stat : item.getStats()) {
            lore.add(Chat.color(stat.getFancyName() + ": " + stat.getFancyValue()));
        }
        lore.add("");
        lore.addAll(item.getLore());
        meta.setLore(lore);
        is.setItemMeta(meta);

        // "N/A" marks items with no skull owner. The owner is applied only when the material
        // really is the head material for the running server.
        if (!item.getSkullOwner().equalsIgnoreCase("N/A")) {
            // Checks the enum by name so that valueOf is only called with a constant that exists;
            // valueOf throws on an unknown name.
            boolean isNew = Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
            if (is.getType().equals(isNew ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM"))) {
                SkullMeta skullMeta = (SkullMeta) is.getItemMeta();
                skullMeta.setOwner(item.getSkullOwner());
                is.setItemMeta(skullMeta);
            }
        }

        ItemStack nmsItem = CraftItemStack.asNMSCopy(is);
        NBTTagCompound compound = nmsItem.getTag();

        if (compound == null) {
            compound = new NBTTagCompound();
        }

        compound.setString("icName", item.getName());
        // Appending a random UUID to the configured id makes "icId" differ on every stack created,
        // even for the same item definition.
        compound.setString("icId", item.getId() + UUID.randomUUID());
        compound.setInt("Unbreakable", 1);

        return CraftItemStack.asBukkitCopy(nmsItem);
    }

    /**
     * Sends the packets straight to nearby players rather than spawning through the world API. The
     * loop runs once for each whole step below amount, so 2.5 sends three identical packets and 0
     * sends none.
     */
    @Override
    public void handleParticle(Location loc, String pName, int speed, float amount) {
        EnumParticle particle = EnumParticle.valueOf(pName);

        World world = loc.getWorld();

        // Each packet places the particle exactly at loc with zero offsets, uses speed as the
        // particle data, and carries a count of 1.
        for (int i = 0; i < amount; i++) {
            PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(particle, true,
                    (float) loc.getX(), (float) loc.getY(), (float) loc.getZ(), 0, 0,
                    0, speed, 1, new int[0]);

            for (Player player : world.getPlayers()) {
                // Only players in loc's world closer than 25 blocks receive the packet, so
                // distance is never asked across worlds.
                if (player.getLocation().distance(loc) < 25) {
                    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
                }
            }
        }
    }

    /**
     * Returns null when the stack has no NBT tag; otherwise it returns whatever getString gives
     * for "icId".
     */
    @Override
    public String getId(org.bukkit.inventory.ItemStack stack) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(stack);

        if (nmsItem == null) {
            return null;
        }

        if (nmsItem.getTag() == null) {
            return null;
        }
        return nmsItem.getTag().getString("icId");
    }

    @Override
    public String getName(org.bukkit.inventory.ItemStack stack) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(stack);

        if (nmsItem == null) {
            return null;
        }

        if (nmsItem.getTag() == null) {
            return null;
        }
        return nmsItem.getTag().getString("icName");
    }

    /**
     * Runs at default priority, unlike most handlers here, and reacts only to players hitting with
     * a tagged item whose damage event is set.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player)) {
            return;
        }

        Player player = (Player) e.getDamager();
        org.bukkit.inventory.ItemStack playerItem = player.getItemInHand();

        if (playerItem == null) {
            return;
        }

        if (playerItem.getType().equals(Material.AIR)) {
            return;
        }

        ItemStack nmsItem = CraftItemStack.asNMSCopy(playerItem);

        if (nmsItem == null) {
            return;
        }

        if (nmsItem.getTag() == null) {
            return;
        }

        if (nmsItem.getTag().getString("icName") == null) {
            return;
        }

        Item icItem = getItemsCore().getManager().getItemManager().getByName(nmsItem.getTag().getString("icName"));

        if (icItem == null) {
            return;
        }

        if (icItem.getDamageEvent() == null) {
            return;
        }

        // Every value is bound into the shared script engine before the script runs, so the script
        // reads them as globals. Bindings stay in the engine after the call and are replaced on
        // the next hit.
        getItemsCore().getAction().getEngine().put("core", getItemsCore().getAction().getCore());
        getItemsCore().getAction().getEngine().put("attacker", e.getDamager());
        getItemsCore().getAction().getEngine().put("victim", e.getEntity());
        getItemsCore().getAction().getEngine().put("item", icItem);
        getItemsCore().getAction().getEngine().put("cause", e.getCause());
        getItemsCore().getAction().getEngine().put("damage", e.getDamage());
        getItemsCore().getAction().getEngine().put("event", e);
        getItemsCore().getAction().getEngine().put("api", ItemsCore.getItemsCoreAPI());

        // Hooks are bound after the fixed names, so a hook whose getAs() matches one of them, such
        // as "item", replaces that binding.
        for (Hook hook : getItemsCore().getAction().getHooks()) {
            getItemsCore().getAction().getEngine().put(hook.getAs(), hook);
        }

        // The damage script runs synchronously inside the event, so it can still change or cancel
        // e before other listeners see it.
        icItem.damageEvent.run();
    }

    /**
     * getOffHandItem is the stack that will end up in the off hand after the swap, which is the
     * one currently in the main hand. The swap itself is not cancelled here.
     */
    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent e) {
        ActionCore action = getItemsCore().getAction();

        if (e.getOffHandItem() == null) {
            return;
        }

        ItemStack item = CraftItemStack.asNMSCopy(e.getOffHandItem());
        if (item == null) {
            return;
        }
        if (item.getTag() == null) {
            return;
        }
        if (item.getTag().getString("icName") == null) {
            return;
        }

        String name = item.getTag().getString("icName");

        Item icItem = getItemsCore().getManager().getItemManager().getByName(name);

        if (icItem == null) {
            return;
        }

        if (icItem.getSwapAction() == null) {
            return;
        }

        action.swap(e.getPlayer(), name, e);
    }

    /**
     * Any living shooter counts, including mobs, and the item is read from its equipment's hand
     * slot at launch time.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShoot(ProjectileLaunchEvent e) {
        if (!(e.getEntity().getShooter() instanceof LivingEntity)) {
            return;
        }
        LivingEntity shooter = (LivingEntity) e.getEntity().getShooter();
        ActionCore action = getItemsCore().getAction();

        ItemStack item = CraftItemStack.asNMSCopy(shooter.getEquipment().getItemInHand());
        if (item == null) {
            return;
        }
        if (item.getTag() == null) {
            return;
        }
        if (item.getTag().getString("icName") == null) {
            return;
        }

        String name = item.getTag().getString("icName");

        Item icItem = getItemsCore().getManager().getItemManager().getByName(name);

        if (icItem == null) {
            return;
        }

        if (icItem.getShootAction() == null) {
            return;
        }

        action.shoot(shooter, name, e);
    }

    /**
     * Fires for any tagged item that defines a pickup action; the pickup is left uncancelled and
     * the callback decides what to do with it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(PlayerPickupItemEvent e) {
        ActionCore action = getItemsCore().getAction();

        ItemStack item = CraftItemStack.asNMSCopy(e.getItem().getItemStack());
        if (item == null) {
            return;
        }
        if (item.getTag() == null) {
            return;
        }
        if (item.getTag().getString("icName") == null) {
            return;
        }

        String name = item.getTag().getString("icName");

        Item icItem = getItemsCore().getManager().getItemManager().getByName(name);

        if (icItem == null) {
            return;
        }

        if (icItem.getPickupAction() == null) {
            return;
        }

        action.pickup(e.getPlayer(), name, e);
    }

    /**
     * Only arrows fired by players are handled, and other projectiles and mob shooters are
     * ignored.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void arrowLand(ProjectileHitEvent e) {
        if (!e.getEntityType().equals(EntityType.ARROW)) {
            return;
        }
        if (!(e.getEntity().getShooter() instanceof Player)) {
            return;
        }
        ActionCore action = getItemsCore().getAction();

        // The hand is read when the arrow lands, not when it was fired, so switching items
        // mid-flight changes which item's action runs.
        ItemStack item = CraftItemStack.asNMSCopy(((Player) e.getEntity().getShooter()).getItemInHand());
        if (item == null) {
            return;
        }
        if (item.getTag() == null) {
            return;
        }
        if (item.getTag().getString("icName") == null) {
            return;
        }

        String name = item.getTag().getString("icName");

        Item icItem = getItemsCore().getManager().getItemManager().getByName(name);

        if (icItem == null) {
            return;
        }

        if (icItem.getArrowLandAction() == null) {
            return;
        }

        action.arrowLand((LivingEntity) e.getEntity().getShooter(), name, e);
    }

    /**
     * Broadcasts the crack animation to players within 120 blocks in the block's dimension,
     * passing no player to leave out. Stage is passed through unchanged, and reusing the same
     * pseudo id for a block lets later stages replace earlier ones for that block.
     */
    @Override
    public void sendBreakPacket(int stage, Block block) {
        ((CraftServer) Bukkit.getServer()).getHandle().sendPacketNearby(null, block.getX(), block.getY(), block.getZ(), 120,
                ((CraftWorld) block.getWorld()).getHandle().dimension, new PacketPlayOutBlockBreakAnimation(getBlockEntityId(block),
                        getBlockPosition(block), stage));
    }

    /**
     * Breaks the block through the player's own interaction manager, so the break is carried out
     * as that player.
     */
    @Override
    public void sendBreakBlock(Player player, Block block) {
        ((CraftPlayer) player).getHandle().playerInteractManager.breakBlock(getBlockPosition(block));
    }

    /**
     * Reads the block's break sound through the reflected fields, then maps its key path onto a
     * Bukkit Sound constant. A key path with no matching constant makes valueOf throw, which is
     * caught and printed, so no sound plays.
     */
    @Override
    public void playBlockSound(Block block) {
        try {
            SoundEffectType type = CraftMagicNumbers.getBlock(block).w();
            SoundEffect effect = (SoundEffect) breakSound.get(type);
            MinecraftKey key = (MinecraftKey) minecraftKey.get(effect);

            // Turns a dotted key path into an enum-style name, for example "block.stone.break"
            // into "BLOCK_STONE_BREAK".
            String name = key.a();
            name = name.toUpperCase().replaceAll("\\.", "_");

            block.getWorld().playSound(block.getLocation(), Sound.valueOf(name), 1, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BlockPosition getBlockPosition(Block block) {
        return new BlockPosition(block.getX(), block.getY(), block.getZ());
    }

    // Packs the block coordinates into a pseudo entity id for the break animation packet
    private int getBlockEntityId(Block block) {
        // Keeps the low 12 bits of x at bits 20–31, the low 12 bits of z at bits 8–19 and the low
        // 8 bits of y at bits 0–7. For example x=5, z=3, y=64 gives 5242880 + 768 + 64 = 5243712.
        // Any x of 2048 or more after masking sets the sign bit and gives a negative id. Blocks
        // 4096 apart in x or z share an id.
        return (block.getX() & 4095) << 20 | (block.getZ() & 4095) << 8 | block.getY() & 255;
    }

    /**
     * Returns false for materials with no NMS block, and for null or air items.
     */
    @Override
    public boolean canBreak(org.bukkit.inventory.ItemStack item, Material material) {
        net.minecraft.server.v1_10_R1.Block block = CraftMagicNumbers.getBlock(material);
        if (block == null) {
            return false;
        }
        IBlockData data = block.getBlockData();

        // True only when the item's destroy speed against the block's default state is strictly
        // above 1; a speed of exactly 1 returns false.
        return item != null && item.getType() != Material.AIR && CraftMagicNumbers.getItem(item.getType()).getDestroySpeed(CraftItemStack.asNMSCopy(item), data) > 1;
    }
}
