/*
 * Bridges custom items to the Bukkit 1.11 server internals: createItem builds a stack whose NBT
 * carries an icName and a per-stack icId, and every event handler reads icName back from the
 * stack, resolves it through the item manager and calls the matching ActionCore method only when
 * that Item defines the action. The remaining overrides send raw particle and block-break packets,
 * break blocks as a player, play a block's break sound and test tool speed. Two reflective fields,
 * resolved once in the static block, are shared by playBlockSound. The constructor registers the
 * instance as a listener, so handlers are live as soon as it is built.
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

import net.minecraft.server.v1_11_R1.Block;
import net.minecraft.server.v1_11_R1.BlockPosition;
import net.minecraft.server.v1_11_R1.EnumParticle;
import net.minecraft.server.v1_11_R1.IBlockData;
import net.minecraft.server.v1_11_R1.ItemStack;
import net.minecraft.server.v1_11_R1.MinecraftKey;
import net.minecraft.server.v1_11_R1.NBTTagCompound;
import net.minecraft.server.v1_11_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_11_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_11_R1.SoundEffect;
import net.minecraft.server.v1_11_R1.SoundEffectType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_11_R1.CraftServer;
import org.bukkit.craftbukkit.v1_11_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_11_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_11_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_11_R1.util.CraftMagicNumbers;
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

public class ItemListener_1_11 extends NMSAccess implements Listener {

    /**
     * Reflective handle on SoundEffectType, read in playBlockSound to get the SoundEffect of a
     * block's sound type; stays null if the lookup in the static block failed.
     */
    private static Field breakSound;
    /**
     * Reflective handle on SoundEffect, read to get the MinecraftKey that names the sound.
     */
    private static Field minecraftKey;

    static {
        // Any lookup failure is only printed, so the class still loads and playBlockSound later
        // fails inside its own catch instead.
        try {
            breakSound = SoundEffectType.class.getDeclaredField("o");
            breakSound.setAccessible(true);
            minecraftKey = SoundEffect.class.getDeclaredField("b");
            minecraftKey.setAccessible(true);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registration happens here, so building a second instance registers every handler a second
     * time.
     */
    public ItemListener_1_11(ItemsCore itemsCore) {
        super(itemsCore);
        Bukkit.getServer().getPluginManager().registerEvents(this, itemsCore);
    }

    /**
     * Routes each click with a tagged item to exactly one ActionCore call; the boolean argument is
     * true for block clicks and false for air clicks, and PHYSICAL actions match no branch and do
     * nothing.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void interact(PlayerInteractEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack nmsItem = CraftItemStack.asNMSCopy(e.getItem());
        // Stacks with no NBT tag, including empty hands, are not custom items and are ignored.
        if(nmsItem == null) return;
        if(nmsItem.getTag() == null) return;
        if(nmsItem.getTag().getString("icName") == null) return;

        String name = nmsItem.getTag().getString("icName");
        Item i = getItemsCore().getManager().getItemManager().getByName(name);
        // A tag naming an item that is no longer registered is ignored as well.
        if(i == null) return;

        if(e.getAction().equals(Action.LEFT_CLICK_AIR)) { // LeftClick
            // The shifted variant is used only when the player sneaks and the item defines a
            // left-shift action; otherwise a sneaking click falls back to the plain click.
            if(e.getPlayer().isSneaking() && i.getLeftSAction() != null) {
                action.leftShifted(e.getPlayer(), name, false, e);
            } else {
                action.leftClicked(e.getPlayer(), name, false, e);
            }
        }
        if(e.getAction().equals(Action.LEFT_CLICK_BLOCK)) { // LeftClick
            if(e.getPlayer().isSneaking() && i.getLeftSAction() != null) {
                action.leftShifted(e.getPlayer(), name, true, e);
            } else {
                action.leftClicked(e.getPlayer(), name, true, e);
            }
        }
        if(e.getAction().equals(Action.RIGHT_CLICK_AIR)) { // RightClick
            if(e.getPlayer().isSneaking() && i.getRightSAction() != null) {
                action.rightShifted(e.getPlayer(), name, false, e);
            } else {
                action.rightClicked(e.getPlayer(), name, false, e);
            }
        }

        if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) { // RightClick
            if(e.getPlayer().isSneaking() && i.getRightSAction() != null) {
                action.rightShifted(e.getPlayer(), name, true, e);
            } else {
                action.rightClicked(e.getPlayer(), name, true, e);
            }
        }
    }

    /**
     * Checks the held item first, then the armor slots; the first stage that fires ends the
     * handler.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void toggleSneak(PlayerToggleSneakEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack nmsItem = CraftItemStack.asNMSCopy(e.getPlayer().getItemInHand());
        if(nmsItem != null) {
            if(nmsItem.getTag() != null) {
                if(nmsItem.getTag().getString("icName") != null) {

                    String name = nmsItem.getTag().getString("icName");
                    Item i = getItemsCore().getManager().getItemManager().getByName(name);
                    if (i != null) {
                        // Armor items are skipped in hand, so an armor piece's shift action fires
                        // only while worn.
                        if(!i.isArmor()) {
                            if(i.getShiftAction() != null && e.isSneaking()) {
                                action.shifted(e.getPlayer(), name, e);
                                // Returning here keeps worn armor from firing as well on the same
                                // toggle.
                                return;
                            }
                        }
                    }
                }
            }
        }

        // Armor pieces without a shift action are skipped; the first one with an action ends the
        // scan even when the player is standing up, so the action runs only on the press, never on
        // release, and at most one armor piece fires per toggle.
        for(org.bukkit.inventory.ItemStack s : e.getPlayer().getInventory().getArmorContents()) {
            nmsItem = CraftItemStack.asNMSCopy(s);
            if (nmsItem != null) {
                if (nmsItem.getTag() != null) {
                    if (nmsItem.getTag().getString("icName") != null) {

                        String name = nmsItem.getTag().getString("icName");
                        Item i = getItemsCore().getManager().getItemManager().getByName(name);
                        if (i != null) {
                            if(i.isArmor()) {
                                if(i.getShiftAction() == null) continue;
                                if(e.isSneaking()) action.shifted(e.getPlayer(), name, e);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles drops only for items with a drop action; other drops pass through untouched.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void drop(PlayerDropItemEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack nmsItem = CraftItemStack.asNMSCopy(e.getItemDrop().getItemStack());
        if(nmsItem == null) return;
        if(nmsItem.getTag() == null) return;
        if(nmsItem.getTag().getString("icName") == null) return;

        String name = nmsItem.getTag().getString("icName");
        Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;
        if(i.getDropAction() == null) return;

        // Cancelling keeps the stack in the player's inventory; it happens before the action runs,
        // so the action sees an already cancelled event.
        e.setCancelled(true);
        action.dropped(e.getPlayer(), name, e);
    }

    /**
     * Builds a fresh Bukkit stack for an Item definition and returns a copy that carries the
     * icName, icId and Unbreakable tags.
     */
    @Override
    public org.bukkit.inventory.ItemStack createItem(Item i) {
        /* Setup Base Item */
        org.bukkit.inventory.ItemStack bukkitItem = new org.bukkit.inventory.ItemStack(Material.getMaterial(i.getMaterial()));
        // The meta is edited and written back before the NMS copy is made, so the name and lore
        // are part of the copy.
        ItemMeta meta = bukkitItem.getItemMeta();

        /* Setup Metadata */
        // Basic
        meta.setDisplayName(Chat.color(i.getFancyName()));

        // Setup Lore
        List<String> lore = new ArrayList<>();
        // Lore layout is one coloured line per stat, such as "Damage: 10", then a blank separator
        // line, then the item's own lore lines uncoloured.
        for(Stat s : i.getStats()) {
            lore.add(Chat.color(s.getFancyName()+": "+s.getFancyValue()));
        }
        lore.add("");
        lore.addAll(i.getLore());
        meta.setLore(lore);
        bukkitItem.setItemMeta(meta);

        // Set Skull Owner
        if(!i.getSkullOwner().equalsIgnoreCase("N/A")) {
            // Detects the material naming in use by searching the enum for PLAYER_HEAD, so the
            // skull check below works whichever name set the running server has.
            boolean isNew = Arrays.stream(Material.values())
                    .map(Material::name)
                    .collect(Collectors.toList()).contains("PLAYER_HEAD");
            // The skull owner is applied only when the item's material really is the head type;
            // any other material keeps its plain meta.
            if(bukkitItem.getType().equals(isNew ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM"))) {
                SkullMeta skullMeta = (SkullMeta) bukkitItem.getItemMeta();
                skullMeta.setOwner(i.getSkullOwner());
                bukkitItem.setItemMeta(skullMeta);
            }
        }

        /* NBT Tags -> Add Additional Flags & ItemsCore Tags */
        ItemStack nmsItem = CraftItemStack.asNMSCopy(bukkitItem);
        // The NMS copy is made after all Bukkit meta changes, since later meta edits would not
        // reach it.
        NBTTagCompound nbtTagCompound = nmsItem.getTag();
        if (nbtTagCompound == null) { // Make sure it's not null...
            nbtTagCompound = new NBTTagCompound();
        }

        // Setup NBT Tags
        nbtTagCompound.setString("icName", i.getName());
        // Appending a random UUID gives each created stack a distinct icId, e.g. id 7 becomes "7"
        // followed by 36 UUID characters, while icName stays the shared key the listeners look
        // items up by.
        nbtTagCompound.setString("icId", i.getId()+UUID.randomUUID());
        nbtTagCompound.setInt("Unbreakable", 1);

        /* Return Item */
        return CraftItemStack.asBukkitCopy(nmsItem);
    }

    /**
     * Sends particles as raw packets to nearby players in the location's world instead of through
     * the world, so only players within 25 blocks receive them.
     */
    @Override
    public void handleParticle(Location location, String enumParticleString, int speed, float amount) {
        // The name must match an EnumParticle constant exactly, or valueOf throws before any
        // packet is sent.
        EnumParticle enumParticle = EnumParticle.valueOf(enumParticleString);
        World world = location.getWorld();

        // One packet is sent per loop pass, so a fractional amount rounds up: 2.5 gives passes 0,
        // 1 and 2, three packets.
        for (int i = 0; i < amount; i++) {
            // Zero offsets and a count of 1 put each particle exactly at the location, with speed
            // as the particle data value.
            PacketPlayOutWorldParticles p = new PacketPlayOutWorldParticles(enumParticle, true, (float)location.getX(), (float)location.getY(), (float)location.getZ(), 0.0F, 0.0F, 0.0F, speed, 1, new int[0]);
            for (Player pl : world.getPlayers()) {
                if (pl.getLocation().distance(location) < 25.0D)
                {
                    ((CraftPlayer)pl).getHandle().playerConnection.sendPacket(p);
                }
            }
        }
    }

    /**
     * Returns null when the stack has no NBT tag; otherwise it returns whatever the tag holds
     * under icId.
     */
    @Override
    public String getId(org.bukkit.inventory.ItemStack i) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(i);
        if(nmsItem == null) return null;
        if(nmsItem.getTag() == null) return null;
        return nmsItem.getTag().getString("icId");
    }

    /**
     * Same lookup as getId but for icName, the key every handler here resolves items by.
     */
    @Override
    public String getName(org.bukkit.inventory.ItemStack i) {
        ItemStack nmsItem = CraftItemStack.asNMSCopy(i);
        if(nmsItem == null) return null;
        if(nmsItem.getTag() == null) return null;
        return nmsItem.getTag().getString("icName");
    }

    /**
     * Runs the item's damage script when a player hits any entity with a tagged item in hand;
     * non-player damagers are ignored.
     */
    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if(!(e.getDamager() instanceof Player)) return;
        Player damager = (Player)e.getDamager();
        org.bukkit.inventory.ItemStack item = damager.getItemInHand();
        if(item == null) return;
        if(item.getType().equals(Material.AIR)) return;
        ItemStack nmsItem = CraftItemStack.asNMSCopy(item);
        if(nmsItem == null) return;
        if(nmsItem.getTag() == null) return;
        if(nmsItem.getTag().getString("icName") == null) return;
        Item i = getItemsCore().getManager().getItemManager().getByName(nmsItem.getTag().getString("icName"));
        if(i == null) return;
        if(i.getDamageEvent() == null) return;


        /* Add Hooks to Core for Use with Script */
        getItemsCore().getAction().getEngine().put("core", getItemsCore().getAction().getCore());
        getItemsCore().getAction().getEngine().put("attacker", e.getDamager());
        getItemsCore().getAction().getEngine().put("victim", e.getEntity());
        getItemsCore().getAction().getEngine().put("item", i);
        getItemsCore().getAction().getEngine().put("cause", e.getCause());
        getItemsCore().getAction().getEngine().put("damage", e.getDamage());
        getItemsCore().getAction().getEngine().put("event", e);
        getItemsCore().getAction().getEngine().put("api", ItemsCore.getItemsCoreAPI());

        // Each hook is bound under its own getAs name, so a hook with the same name as a binding
        // above replaces that binding.
        for(Hook hook : getItemsCore().getAction().getHooks()) {
            getItemsCore().getAction().getEngine().put(hook.getAs(), hook);
        }

        i.damageEvent.run();
    }

    /**
     * Looks at the stack that ends up in the off hand after the swap; the event is passed on to
     * the action without being cancelled here.
     */
    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent e) {
        ActionCore action = getItemsCore().getAction();
        if(e.getOffHandItem() == null) return;
        ItemStack nmsItem = CraftItemStack.asNMSCopy(e.getOffHandItem());
        if(nmsItem == null) return;
        if(nmsItem.getTag() == null) return;
        if(nmsItem.getTag().getString("icName") == null) return;

        String name = nmsItem.getTag().getString("icName");
        Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;
        if(i.getSwapAction() == null) return;
        action.swap(e.getPlayer(), name, e);
    }

    /**
     * Uses the shooter's main-hand item at launch time, so mobs holding a tagged item trigger
     * shoot actions too.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShoot(ProjectileLaunchEvent e) {
        // Projectiles from dispensers or without a shooter are not handled
        if(!(e.getEntity().getShooter() instanceof LivingEntity)) return;
        LivingEntity shooter = (LivingEntity)e.getEntity().getShooter();

        ActionCore action = getItemsCore().getAction();
        ItemStack nmsItem = CraftItemStack.asNMSCopy(shooter.getEquipment().getItemInHand());
        if(nmsItem == null) return;
        if(nmsItem.getTag() == null) return;
        if(nmsItem.getTag().getString("icName") == null) return;

        String name = nmsItem.getTag().getString("icName");
        Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;
        if(i.getShootAction() == null) return;
        action.shoot(shooter, name, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(PlayerPickupItemEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack nmsItem = CraftItemStack.asNMSCopy(e.getItem().getItemStack());
        if(nmsItem == null) return;
        if(nmsItem.getTag() == null) return;
        if(nmsItem.getTag().getString("icName") == null) return;

        String name = nmsItem.getTag().getString("icName");
        Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;
        if(i.getPickupAction() == null) return;
        action.pickup(e.getPlayer(), name, e);
    }

    /**
     * Only arrows shot by players are handled, and the item read is whatever the player holds when
     * the arrow lands, not necessarily the bow that fired it.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void arrowLand(ProjectileHitEvent e) {
        if(!e.getEntityType().equals(EntityType.ARROW)) return;
        if(!(e.getEntity().getShooter() instanceof Player)) return;
        ActionCore action = getItemsCore().getAction();
        ItemStack nmsItem = CraftItemStack.asNMSCopy(((Player)e.getEntity().getShooter()).getItemInHand());
        if(nmsItem == null) return;
        if(nmsItem.getTag() == null) return;
        if(nmsItem.getTag().getString("icName") == null) return;

        String name = nmsItem.getTag().getString("icName");
        Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;
        if(i.getArrowLandAction() == null) return;
        action.arrowLand((LivingEntity)e.getEntity().getShooter(), name, e);
    }

    /**
     * Sends the crack animation to every player within 120 blocks in the block's dimension; the
     * null first argument excludes no player, and stage is passed through unchanged.
     */
    @Override
    public void sendBreakPacket(int stage, org.bukkit.block.Block block) {
        ((CraftServer)Bukkit.getServer()).getHandle().sendPacketNearby(null, block.getX(), block.getY(), block.getZ(), 120, ((CraftWorld)block.getWorld()).getHandle().dimension, new PacketPlayOutBlockBreakAnimation(getBlockEntityId(block), getBlockPosition(block), stage));
    }

    /**
     * Breaks the block server-side through the player's interaction manager, so the break is
     * processed as that player's.
     */
    @Override
    public void sendBreakBlock(Player player, org.bukkit.block.Block block) {
        ((CraftPlayer)player).getHandle().playerInteractManager.breakBlock(getBlockPosition(block));
    }

    /**
     * Plays the block's break sound by mapping its NMS sound key onto the Bukkit Sound enum, e.g.
     * a key "block.stone.break" becomes BLOCK_STONE_BREAK.
     */
    @Override
    public void playBlockSound(org.bukkit.block.Block block) {
        try {
            SoundEffectType soundEffectType = CraftMagicNumbers.getBlock(block).getStepSound();
            SoundEffect soundEffect = (SoundEffect)breakSound.get(soundEffectType);
            MinecraftKey key = (MinecraftKey)minecraftKey.get(soundEffect);
            String soundName = key.getKey().toUpperCase().replaceAll("\\.", "_");
            // Volume and pitch are both 1.
            block.getWorld().playSound(block.getLocation(), Sound.valueOf(soundName), 1, 1);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts Bukkit block coordinates into the NMS position used by the break packet and
     * breakBlock.
     */
    private BlockPosition getBlockPosition(org.bukkit.block.Block block) {
        return new BlockPosition(block.getX(), block.getY(), block.getZ());
    }

    /**
     * Packs the low 12 bits of x into bits 20 and up, the low 12 bits of z into bits 8 to 19 and
     * the low 8 bits of y into bits 0 to 7; x=5, y=64, z=3 gives 5242880 + 768 + 64 = 5243712. A
     * large or negative x sets the top bit and yields a negative id, and blocks 4096 apart share
     * an id.
     */
    private int getBlockEntityId(org.bukkit.block.Block block) {
        return (block.getX() & 0xFFF) << 20 | (block.getZ() & 0xFFF) << 8 | block.getY() & 0xFF;
    }

    /**
     * True only when the tool's destroy speed against the block's default state exceeds 1, so
     * tools that only mine at the base speed of 1 count as unable to break it.
     */
    @Override
    public boolean canBreak(org.bukkit.inventory.ItemStack tool, Material material) {
        Block block = CraftMagicNumbers.getBlock(material);
        // Materials with no NMS block, such as plain items, can never be broken.
        if (block == null) return false;
        IBlockData blockData = block.getBlockData();
        // An empty hand or air counts as no tool and returns false before the NMS item is looked
        // up.
        if (tool == null || tool.getType() == Material.AIR) return false;
        net.minecraft.server.v1_11_R1.Item item = CraftMagicNumbers.getItem(tool.getType());
        return item.getDestroySpeed(CraftItemStack.asNMSCopy(tool), blockData) > 1;
    }

}
