/*
 * Bridges Bukkit events on a 1.8 server to ItemsCore's custom items and supplies the
 * version-specific item, particle, block-break and sound operations. Custom items are recognised
 * by an "icName" string in the stack's NBT tag, which createItem writes and every listener reads
 * back. Each listener copies the relevant stack to NMS, resolves the name through the item
 * manager, and hands off to ActionCore only when the matching Item defines the action. The damage
 * handler instead fills ActionCore's shared script engine with bindings and then runs the item's
 * damage event.
 */
package me.zenrorel.nms;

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

import net.minecraft.server.v1_8_R3.BlockPosition;
import net.minecraft.server.v1_8_R3.EnumParticle;
import net.minecraft.server.v1_8_R3.ItemStack;
import net.minecraft.server.v1_8_R3.NBTTagCompound;
import net.minecraft.server.v1_8_R3.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_8_R3.PacketPlayOutWorldParticles;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_8_R3.CraftServer;
import org.bukkit.craftbukkit.v1_8_R3.CraftWorld;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_8_R3.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_8_R3.util.CraftMagicNumbers;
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
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

/**
 * Receives events as a Listener and provides the NMSAccess operations for this server version, so
 * one instance serves both roles.
 */
public class ItemListener_1_8 extends NMSAccess implements Listener {

    /**
     * Registers itself with the plugin manager on construction, so creating a second instance
     * would deliver every event to both.
     */
    public ItemListener_1_8(ItemsCore plugin) {
        super(plugin);
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }
    
    /**
     * Maps the four click actions to ActionCore; the boolean passed on is true for block clicks
     * and false for air clicks. A sneaking click uses the shifted variant only when the item
     * defines that left or right shift action, otherwise it falls back to the plain click.
     * PHYSICAL actions match no branch and do nothing.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void interact(PlayerInteractEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack ims = CraftItemStack.asNMSCopy(e.getItem());

        if (ims == null) return;
        if (ims.getTag() == null) return;
        if (ims.getTag().getString("icName") == null) return;
        String name = ims.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);

        if (item == null) return;

        if (e.getAction().equals(Action.LEFT_CLICK_AIR)) {
            if (e.getPlayer().isSneaking() && item.getLeftSAction() != null) {
                action.leftShifted(e.getPlayer(), name, false, e);
            } else {
                action.leftClicked(e.getPlayer(), name, false, e);
            }
        }
        if (e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking() && item.getLeftSAction() != null) {
                action.leftShifted(e.getPlayer(), name, true, e);
            } else {
                action.leftClicked(e.getPlayer(), name, true, e);
            }
        }
        if (e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            if (e.getPlayer().isSneaking() && item.getRightSAction() != null) {
                action.rightShifted(e.getPlayer(), name, false, e);
            } else {
                action.rightClicked(e.getPlayer(), name, false, e);
            }
        }
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking() && item.getRightSAction() != null) {
                action.rightShifted(e.getPlayer(), name, true, e);
            } else {
                action.rightClicked(e.getPlayer(), name, true, e);
            }
        }
    }

    /**
     * Checks the held item first, then the worn armor. A held non-armor item with a shift action
     * fires only when sneaking starts. If it does not qualify, the armor is scanned even when the
     * held item is a custom item.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void toggleSneak(PlayerToggleSneakEvent e) {
        ActionCore action = getItemsCore().getAction();

        ItemStack ims = CraftItemStack.asNMSCopy(e.getPlayer().getItemInHand());
        if (ims != null && ims.getTag() != null && ims.getTag().getString("icName") != null) {
            String name = ims.getTag().getString("icName");
            Item item = getItemsCore().getManager().getItemManager().getByName(name);
            if (item != null && !item.isArmor() && item.getShiftAction() != null && e.isSneaking()) {
                action.shifted(e.getPlayer(), name, e);
                return;
            }
        }

        // The first armor piece that defines a shift action ends the scan, whether or not it
        // fires. It fires only when sneaking starts, so stopping a sneak returns without any
        // action. Armor pieces without a shift action are skipped with continue, so a later piece
        // can still match.
        for (org.bukkit.inventory.ItemStack itemStack : e.getPlayer().getInventory().getArmorContents()) {
            ims = CraftItemStack.asNMSCopy(itemStack);
            if (ims != null && ims.getTag() != null && ims.getTag().getString("icName") != null) {
                String name = ims.getTag().getString("icName");
                Item item = getItemsCore().getManager().getItemManager().getByName(name);
                if (item != null && item.isArmor()) {
                    if (item.getShiftAction() == null) continue;
                    if (e.isSneaking()) {
                        action.shifted(e.getPlayer(), name, e);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Fires the drop action only for a custom item that defines one; other drops pass through
     * untouched.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void drop(PlayerDropItemEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack ims = CraftItemStack.asNMSCopy(e.getItemDrop().getItemStack());

        if (ims == null) return;
        if (ims.getTag() == null) return;
        if (ims.getTag().getString("icName") == null) return;
        String name = ims.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);

        if (item == null) return;
        if (item.getDropAction() == null) return;

        action.dropped(e.getPlayer(), name, e);
    }

    /**
     * Builds the Bukkit stack from the Item's material name. The stat lines come first, then a
     * blank separator line, then the Item's own lore. The NMS tag values are written last, and
     * asBukkitCopy returns a fresh stack carrying them.
     */
    @Override
    public org.bukkit.inventory.ItemStack createItem(Item item) {
        org.bukkit.inventory.ItemStack is = new org.bukkit.inventory.ItemStack(Material.getMaterial(item.getMaterial()));
        ItemMeta im = is.getItemMeta();
        im.setDisplayName(Chat.color(item.getFancyName()));
        List<String> lore = new ArrayList<>();
        for (Stat stat : item.getStats()) {
            lore.add(Chat.color(stat.getFancyName() +  ": " +  stat.getFancyValue()));
        }
        lore.add("");
        lore.addAll(item.getLore());
        im.setLore(lore);
        is.setItemMeta(im);

        // "N/A" as the skull owner means no owner. The constant PLAYER_HEAD is used only if it
        // exists; otherwise SKULL_ITEM is the name. The ternary evaluates just one valueOf, so the
        // missing constant is never looked up.
        if (!item.getSkullOwner().equalsIgnoreCase("N/A")) {
            boolean isNew = Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList())
                    .contains("PLAYER_HEAD");
            
            if (is.getType().equals(isNew ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM"))) {
                SkullMeta meta = (SkullMeta) is.getItemMeta();
                meta.setOwner(item.getSkullOwner());
                is.setItemMeta(meta);
            }
        }
        
        // Get the nms item
        ItemStack nmsStack = CraftItemStack.asNMSCopy(is);
        // Get the nbt tag compound
        NBTTagCompound tagCompound = nmsStack.getTag();
        // If the tag is null, create a new one
        if (tagCompound == null) {
            tagCompound = new NBTTagCompound();
        }

        // icName is the key all listeners here use to find the Item. icId appends a random UUID to
        // the item id, so two stacks created from the same Item get different ids.
        tagCompound.setString("icName", item.getName());
        tagCompound.setString("icId", item.getId() + UUID.randomUUID());
        tagCompound.setInt("Unbreakable", 1);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    /**
     * Sends a separate packet `amount` times, and each packet asks the client for one particle.
     * Because the loop compares an int against a float, an amount of 3.5 runs for i = 0 to 3 and
     * sends four packets.
     */
    @Override
    public void handleParticle(Location location, String particle, int speed, float amount) {
        EnumParticle enumParticle = EnumParticle.valueOf(particle);

        World world = location.getWorld();

        for (int i = 0; i < amount; i++) {
            PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(enumParticle, true, (float) location.getX(), (float) location.getY(), (float) location.getZ(), 0, 0, 0, speed, 1, new int[0]);
            // Only players in the location's own world within 25 blocks receive the packet; the
            // world's player list keeps distance() from comparing across worlds.
            for(Player player : world.getPlayers()) {
                Location pLocation = player.getLocation();
                if (pLocation.distance(location) < 25) {
                    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(packet);
                }
            }
        }
    }
    
    /**
     * Returns null when there is no NMS stack or no tag; otherwise returns the stored icId.
     */
    @Override
    public String getId(org.bukkit.inventory.ItemStack itemStack) {
        ItemStack ims = CraftItemStack.asNMSCopy(itemStack);

        if (ims == null) return null;
        if (ims.getTag() == null) return null;
        return ims.getTag().getString("icId");
    }

    /**
     * Returns null under the same conditions as getId; otherwise returns the stored icName.
     */
    @Override
    public String getName(org.bukkit.inventory.ItemStack itemStack) {
        ItemStack ims = CraftItemStack.asNMSCopy(itemStack);

        if (ims == null) return null;
        if (ims.getTag() == null) return null;
        return ims.getTag().getString("icName");
    }

    /**
     * Runs at default priority and only for player attackers holding a non-air item whose Item
     * defines a damage event.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if (!(e.getDamager() instanceof Player)) return;

        Player damager = (Player) e.getDamager();
        org.bukkit.inventory.ItemStack bukkitStack = damager.getItemInHand();
        if (bukkitStack == null) return;
        if (bukkitStack.getType().equals(Material.AIR)) return;
        ItemStack ims = CraftItemStack.asNMSCopy(bukkitStack);

        if (ims == null) return;
        if (ims.getTag() == null) return;
        if (ims.getTag().getString("icName") == null) return;
        Item item = getItemsCore().getManager().getItemManager().getByName(ims.getTag().getString("icName"));

        if (item == null) return;
        if (item.getDamageEvent() == null) return;

        // The engine is shared across every call, so each binding below overwrites the one from
        // the previous event. All of them must be in place before damageEvent.run() reads them.
        this.getItemsCore().getAction().getEngine().put("core", this.getItemsCore().getAction().getCore());

        this.getItemsCore().getAction().getEngine().put("attacker", e.getDamager());
        this.getItemsCore().getAction().getEngine().put("victim", e.getEntity());

        this.getItemsCore().getAction().getEngine().put("item", item);

        this.getItemsCore().getAction().getEngine().put("cause", e.getCause());
        this.getItemsCore().getAction().getEngine().put("damage", e.getDamage());

        this.getItemsCore().getAction().getEngine().put("event", e);

        this.getItemsCore().getAction().getEngine().put("api", ItemsCore.getItemsCoreAPI());

        // Each hook is bound under its own chosen name, so a hook named like a binding above
        // replaces it.
        for (Hook hook : this.getItemsCore().getAction().getHooks()) {
            this.getItemsCore().getAction().getEngine().put(hook.getAs(), hook);
        }

        item.damageEvent.run();
    }
    
    /**
     * Reads the shooter's hand item at launch time, which also lets mobs holding custom items
     * trigger shoot actions.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShoot(ProjectileLaunchEvent e) {
        // Dispensers and other non-entity sources have no hand item
        if (!(e.getEntity().getShooter() instanceof LivingEntity)) return;
        LivingEntity shooter = ((LivingEntity) e.getEntity().getShooter());
        ActionCore action = getItemsCore().getAction();
        ItemStack ims = CraftItemStack.asNMSCopy(shooter.getEquipment().getItemInHand());

        if (ims == null) return;
        if (ims.getTag() == null) return;
        if (ims.getTag().getString("icName") == null) return;
        String name = ims.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);

        if (item == null) return;
        if (item.getShootAction() == null) return;

        action.shoot(shooter, name, e);
    }
    
    /**
     * Uses the stack on the ground being picked up, not the player's hand, to find the item.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(PlayerPickupItemEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack ims = CraftItemStack.asNMSCopy(e.getItem().getItemStack());

        if (ims == null) return;
        if (ims.getTag() == null) return;
        if (ims.getTag().getString("icName") == null) return;
        String name = ims.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);

        if (item == null) return;
        if (item.getPickupAction() == null) return;

        action.pickup(e.getPlayer(), name, e);
    }
    
    /**
     * Looks up the item the shooter is holding when the arrow hits, so the action follows the
     * current hand item at that moment.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void arrowLand(ProjectileHitEvent e) {
        if (!e.getEntityType().equals(EntityType.ARROW)) return;
        // Only arrows shot by players carry a custom item
        if (!(e.getEntity().getShooter() instanceof Player)) return;
        ActionCore action = getItemsCore().getAction();
        ItemStack ims = CraftItemStack.asNMSCopy(((Player) e.getEntity().getShooter()).getItemInHand());

        if (ims == null) return;
        if (ims.getTag() == null) return;
        if (ims.getTag().getString("icName") == null) return;
        String name = ims.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);

        if (item == null) return;
        if (item.getArrowLandAction() == null) return;

        action.arrowLand(((LivingEntity) e.getEntity().getShooter()), name, e);
    }
    
    /**
     * Broadcasts a crack-stage animation to players within 120 blocks in the block's dimension;
     * passing null as the excluded player means nobody is skipped. The id comes from the block
     * position, so repeated stages for one block update a single animation.
     */
    @Override
    public void sendBreakPacket(int breakStage, Block block) {
        CraftServer cs = (CraftServer) Bukkit.getServer();
		cs.getHandle().sendPacketNearby(null, block.getX(), block.getY(), block.getZ(), 120, ((CraftWorld) block.getWorld()).getHandle().dimension,
        new PacketPlayOutBlockBreakAnimation(getBlockEntityId(block), getBlockPosition(block), breakStage));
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
     * Turns the NMS break sound name into a Bukkit Sound constant name by upper-casing it and
     * replacing dots, so "dig.stone" becomes DIG_STONE. It then plays that sound at volume 1 and
     * pitch 1.
     */
    @Override
    public void playBlockSound(Block block) {
        String breakSound = CraftMagicNumbers.getBlock(block).stepSound.getBreakSound();
        breakSound = breakSound.toUpperCase().replaceAll("\\.", "_");
        try {
            block.getWorld().playSound(block.getLocation(), Sound.valueOf(breakSound), 1, 1);
        } catch (IllegalArgumentException ignore) {
            // a break sound that Bukkit names otherwise: the block still breaks, without the sound
        }
    }
    
    private BlockPosition getBlockPosition(Block block) {
        return new BlockPosition(block.getX(), block.getY(), block.getZ());
    }

    private int getBlockEntityId(Block block) {
        // Packs the low 12 bits of x into bits 20 and up, the low 12 bits of z into bits 8 to 19,
        // and the low 8 bits of y into bits 0 to 7. For x=5, y=64, z=3 the result is 5242880 + 768
        // + 64 = 5243712. Positions that share those low bits share an id.
        return (block.getX() & 0xFFF) << 20 | (block.getZ() & 0xFFF) << 8 | block.getY() & 0xFF;
    }
    
    /**
     * Returns false for an unknown block, a null item or air.
     */
    @Override
    public boolean canBreak(org.bukkit.inventory.ItemStack item, Material material) {
        net.minecraft.server.v1_8_R3.Block nmsBlock = CraftMagicNumbers.getBlock(material);
        if (nmsBlock == null) return false;
        // A destroy speed above 1 means the tool mines this block faster than the base speed of 1,
        // which is how "can break" is decided.
        return item != null && item.getType() != Material.AIR && CraftMagicNumbers.getItem(item.getType()).getDestroySpeed(CraftItemStack.asNMSCopy(item), nmsBlock) > 1;
    }
    
}
