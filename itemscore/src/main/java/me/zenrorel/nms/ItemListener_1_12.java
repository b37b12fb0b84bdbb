/*
 * Bridges a Bukkit plugin's custom items to the 1.12 server internals: items are recognised by an
 * "icName" string in their NBT tag, looked up by that name in the item manager, and then routed to
 * the matching ActionCore callback. Each event handler follows the same path: copy the Bukkit
 * stack to a server stack, read the tag, resolve the Item, check that the relevant action is
 * defined, then dispatch. createItem writes the tag keys that the handlers and getId/getName later
 * read. The remaining overrides send particle, block-break and sound effects through packets and
 * internal classes, with playBlockSound using the two reflective fields set up once in the static
 * block.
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

import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.EnumParticle;
import net.minecraft.server.v1_12_R1.IBlockData;
import net.minecraft.server.v1_12_R1.ItemStack;
import net.minecraft.server.v1_12_R1.MinecraftKey;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_12_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_12_R1.SoundEffect;
import net.minecraft.server.v1_12_R1.SoundEffectType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftMagicNumbers;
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

public class ItemListener_1_12 extends NMSAccess implements Listener {

    /**
     * Set once by the static block. It stays null if the lookup failed, in which case
     * playBlockSound's catch handles the failure.
     */
    private static Field breakSound;
    private static Field minecraftKey;

    // Reflective access to the break sound of a sound type and the key of a sound effect
    static {
        // Fields are looked up by their declared names and made accessible, because both values
        // are read in playBlockSound without a public getter.
        try {
            breakSound = SoundEffectType.class.getDeclaredField("o");
            breakSound.setAccessible(true);
            minecraftKey = SoundEffect.class.getDeclaredField("b");
            minecraftKey.setAccessible(true);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Registering in the constructor means the event handlers become live as soon as an instance
     * is built.
     */
    public ItemListener_1_12(ItemsCore itemsCore) {
        super(itemsCore);
        Bukkit.getServer().getPluginManager().registerEvents(this, itemsCore);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void interact(PlayerInteractEvent e) {
        ActionCore action = getItemsCore().getAction();
        // The Bukkit item is copied to a server stack so its NBT tag can be read. A stack without
        // a tag, or one whose name is not in the item manager, is ignored.
        ItemStack itemStack = CraftItemStack.asNMSCopy(e.getItem());
        if (itemStack == null) return;
        if (itemStack.getTag() == null) return;
        if (itemStack.getTag().getString("icName") == null) return;
        String customItemName = itemStack.getTag().getString("icName");
        Item customItem = getItemsCore().getManager().getItemManager().getByName(customItemName);
        if (customItem == null) return;
        // Sneaking selects the shifted callback only when the item defines a sneak variant;
        // otherwise a sneaking click falls back to the plain click callback. The boolean argument
        // is true for clicks on a block and false for clicks in the air. PHYSICAL actions match
        // none of the four branches.
        if (e.getAction().equals(Action.LEFT_CLICK_AIR)) {
            if (e.getPlayer().isSneaking() && customItem.getLeftSAction() != null) {
                action.leftShifted(e.getPlayer(), customItemName, false, e);
            } else {
                action.leftClicked(e.getPlayer(), customItemName, false, e);
            }
        }

        if (e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking() && customItem.getLeftSAction() != null) {
                action.leftShifted(e.getPlayer(), customItemName, true, e);
            } else {
                action.leftClicked(e.getPlayer(), customItemName, true, e);
            }
        }
        if (e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            if (e.getPlayer().isSneaking() && customItem.getRightSAction() != null) {
                action.rightShifted(e.getPlayer(), customItemName, false, e);
            } else {
                action.rightClicked(e.getPlayer(), customItemName, false, e);
            }
        }
        if (e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking() && customItem.getRightSAction() != null) {
                action.rightShifted(e.getPlayer(), customItemName, true, e);
            } else {
                action.rightClicked(e.getPlayer(), customItemName, true, e);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void toggleSneak(PlayerToggleSneakEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack itemStack = CraftItemStack.asNMSCopy(e.getPlayer().getItemInHand());
        // The held item is checked first. A non-armor item with a shift action fires only when
        // sneaking starts, and then armor is not scanned. In every other case, including sneaking
        // being released, control falls through to the armor scan.
        if (itemStack != null && itemStack.getTag() != null && itemStack.getTag().getString("icName") != null) {
            String customItemName = itemStack.getTag().getString("icName");
            Item customItem = getItemsCore().getManager().getItemManager().getByName(customItemName);
            if (customItem != null && !customItem.isArmor() && customItem.getShiftAction() != null && e.isSneaking()) {
                action.shifted(e.getPlayer(), customItemName, e);
                return;
            }
        }
        // The first armor piece that is custom armor with a shift action ends the scan. Its
        // callback runs only when sneaking starts. Armor without a shift action is skipped so
        // later pieces still get a chance.
        for (org.bukkit.inventory.ItemStack bukkitStack : e.getPlayer().getInventory().getArmorContents()) {
            itemStack = CraftItemStack.asNMSCopy(bukkitStack);
            if (itemStack != null && itemStack.getTag() != null && itemStack.getTag().getString("icName") != null) {
                String customItemName = itemStack.getTag().getString("icName");
                Item customItem = getItemsCore().getManager().getItemManager().getByName(customItemName);
                if (customItem != null && customItem.isArmor()) {
                    if (customItem.getShiftAction() == null) continue;
                    if (e.isSneaking()) {
                        action.shifted(e.getPlayer(), customItemName, e);
                    }
                    return;
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void drop(PlayerDropItemEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack itemStack = CraftItemStack.asNMSCopy(e.getItemDrop().getItemStack());
        if (itemStack == null) return;
        if (itemStack.getTag() == null) return;
        if (itemStack.getTag().getString("icName") == null) return;
        String customItemName = itemStack.getTag().getString("icName");
        Item customItem = getItemsCore().getManager().getItemManager().getByName(customItemName);
        if (customItem == null) return;
        if (customItem.getDropAction() == null) return;
        // Cancelling keeps the item with the player, so only items that define a drop action are
        // prevented from leaving the inventory.
        e.setCancelled(true);
        action.dropped(e.getPlayer(), customItemName, e);
    }

    @Override
    public org.bukkit.inventory.ItemStack createItem(Item item) {
        // The material is resolved by name from the item definition.
        org.bukkit.inventory.ItemStack stack = new org.bukkit.inventory.ItemStack(Material.getMaterial(item.getMaterial()));
        ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(Chat.color(item.getFancyName()));
        // Lore is built as one coloured "name: value" line per stat, then an empty separator line,
        // then the item's own lore lines in order. For example, two stats and one lore line give
        // four lines.
        List<String> lore = new ArrayList<>();
        for (Stat stat : item.getStats()) {
            lore.add(Chat.color(stat.getFancyName() + ": " + stat.getFancyValue()));
        }
        lore.add("");
        lore.addAll(item.getLore());
        meta.setLore(lore);
        stack.setItemMeta(meta);
        // A skull owner of "N/A" means no owner is applied.
        if (!item.getSkullOwner().equalsIgnoreCase("N/A")) {
            // Checks whether this server's Material enum has PLAYER_HEAD, so the head type is
            // resolved by whichever name exists. The owner is set only when the stack really is a
            // head.
            boolean isNew = Arrays.stream(Material.values()).map(Material::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
            if (stack.getType().equals(isNew ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM"))) {
                SkullMeta skullMeta = (SkullMeta) stack.getItemMeta();
                skullMeta.setOwner(item.getSkullOwner());
                stack.setItemMeta(skullMeta);
            }
        }
        ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        NBTTagCompound tag = nmsStack.getTag();
        if (tag == null) {
            tag = new NBTTagCompound();
        }
        // "icName" is the key every event handler and getName read back.
        tag.setString("icName", item.getName());
        // Appending a random UUID to the item id makes each created stack carry a distinct "icId",
        // even for the same item definition.
        tag.setString("icId", item.getId() + UUID.randomUUID());
        tag.setInt("Unbreakable", 1);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public void handleParticle(Location location, String particleEnumName, int speed, float amount) {
        // particleEnumName must match an EnumParticle constant exactly; otherwise valueOf throws.
        EnumParticle particle = EnumParticle.valueOf(particleEnumName);
        World w = location.getWorld();
        // One packet is sent per loop pass, each containing one particle with zero offset. Because
        // amount is a float, a value of 2.5 runs passes 0, 1 and 2, giving three packets.
        for (int i = 0; i < amount; i++) {
            PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(particle, true, (float) location.getX(), (float) location.getY(), (float) location.getZ(), 0, 0, 0, speed, 1);
            List<Player> players = w.getPlayers();
            for (Player p : players) {
                double distance = p.getLocation().distance(location);
                // Only players in the same world and closer than 25 blocks to the location receive
                // the packets.
                if (distance < 25) {
                    CraftPlayer cp = (CraftPlayer) p;
                    cp.getHandle().playerConnection.sendPacket(packet);
                }
            }
        }
    }

    @Override
    public String getId(org.bukkit.inventory.ItemStack stack) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        // Returns null when the stack has no tag, so callers can tell untagged items apart.
        if (nmsStack == null) return null;
        if (nmsStack.getTag() == null) return null;
        return nmsStack.getTag().getString("icId");
    }

    @Override
    public String getName(org.bukkit.inventory.ItemStack stack) {
        ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        if (nmsStack == null) return null;
        if (nmsStack.getTag() == null) return null;
        return nmsStack.getTag().getString("icName");
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent event) {
        // Only attacks made by players are considered, and the item must be held in the main hand.
        if (!(event.getDamager() instanceof Player)) return;
        Player player = (Player) event.getDamager();
        org.bukkit.inventory.ItemStack stack = player.getItemInHand();
        if (stack == null) return;
        if (stack.getType().equals(Material.AIR)) return;
        ItemStack nmsStack = CraftItemStack.asNMSCopy(stack);
        if (nmsStack == null) return;
        if (nmsStack.getTag() == null) return;
        if (nmsStack.getTag().getString("icName") == null) return;
        Item item = getItemsCore().getManager().getItemManager().getByName(nmsStack.getTag().getString("icName"));
        if (item == null) return;
        if (item.getDamageEvent() == null) return;
        // All variables are bound into the script engine before damageEvent runs, so the script
        // can reach the attacker, victim, damage, cause, the event itself, the API and every hook.
        getItemsCore().getAction().getEngine().put("core", getItemsCore().getAction().getCore());
        getItemsCore().getAction().getEngine().put("attacker", event.getDamager());
        getItemsCore().getAction().getEngine().put("victim", event.getEntity());
        getItemsCore().getAction().getEngine().put("item", item);
        getItemsCore().getAction().getEngine().put("cause", event.getCause());
        getItemsCore().getAction().getEngine().put("damage", event.getDamage());
        getItemsCore().getAction().getEngine().put("event", event);
        getItemsCore().getAction().getEngine().put("api", ItemsCore.getItemsCoreAPI());
        for (Hook hook : getItemsCore().getAction().getHooks()) {
            // Each hook is exposed under the name returned by its getAs value.
            getItemsCore().getAction().getEngine().put(hook.getAs(), hook);
        }
        item.damageEvent.run();
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent e) {
        ActionCore action = getItemsCore().getAction();
        // Reads the item that will end up in the off hand after the swap, which is the one that
        // was in the main hand.
        if (e.getOffHandItem() == null) return;
        ItemStack itemStack = CraftItemStack.asNMSCopy(e.getOffHandItem());
        if (itemStack == null) return;
        if (itemStack.getTag() == null) return;
        if (itemStack.getTag().getString("icName") == null) return;
        String customItemName = itemStack.getTag().getString("icName");
        Item customItem = getItemsCore().getManager().getItemManager().getByName(customItemName);
        if (customItem == null) return;
        if (customItem.getSwapAction() == null) return;
        action.swap(e.getPlayer(), customItemName, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShoot(ProjectileLaunchEvent e) {
        // Any living entity can trigger the shoot action, not just players. The item is taken from
        // the shooter's main hand.
        if (!(e.getEntity().getShooter() instanceof LivingEntity)) return;
        LivingEntity shooter = (LivingEntity) e.getEntity().getShooter();
        ActionCore action = getItemsCore().getAction();
        ItemStack itemStack = CraftItemStack.asNMSCopy(shooter.getEquipment().getItemInHand());
        if (itemStack == null) return;
        if (itemStack.getTag() == null) return;
        if (itemStack.getTag().getString("icName") == null) return;
        String customItemName = itemStack.getTag().getString("icName");
        Item customItem = getItemsCore().getManager().getItemManager().getByName(customItemName);
        if (customItem == null) return;
        if (customItem.getShootAction() == null) return;
        action.shoot(shooter, customItemName, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(PlayerPickupItemEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack itemStack = CraftItemStack.asNMSCopy(e.getItem().getItemStack());
        if (itemStack == null) return;
        if (itemStack.getTag() == null) return;
        if (itemStack.getTag().getString("icName") == null) return;
        String customItemName = itemStack.getTag().getString("icName");
        Item customItem = getItemsCore().getManager().getItemManager().getByName(customItemName);
        if (customItem == null) return;
        if (customItem.getPickupAction() == null) return;
        action.pickup(e.getPlayer(), customItemName, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void arrowLand(ProjectileHitEvent e) {
        // Only arrows shot by players are handled. The item checked is whatever the player holds
        // when the arrow lands, which may differ from the bow that fired it.
        if (!e.getEntityType().equals(EntityType.ARROW)) return;
        if (!(e.getEntity().getShooter() instanceof Player)) return;
        ActionCore action = getItemsCore().getAction();
        ItemStack itemStack = CraftItemStack.asNMSCopy(((Player) e.getEntity().getShooter()).getItemInHand());
        if (itemStack == null) return;
        if (itemStack.getTag() == null) return;
        if (itemStack.getTag().getString("icName") == null) return;
        String customItemName = itemStack.getTag().getString("icName");
        Item customItem = getItemsCore().getManager().getItemManager().getByName(customItemName);
        if (customItem == null) return;
        if (customItem.getArrowLandAction() == null) return;
        action.arrowLand((LivingEntity) e.getEntity().getShooter(), customItemName, e);
    }

    /**
     * Broadcasts the crack stage to players within 120 blocks of the block in the same dimension.
     * The packet id comes from getBlockEntityId, so repeated calls for one block update the same
     * animation.
     */
    @Override
    public void sendBreakPacket(int stage, Block block) {
        ((CraftServer) Bukkit.getServer()).getHandle().sendPacketNearby(null, block.getX(), block.getY(), block.getZ(), 120, ((CraftWorld) block.getWorld()).getHandle().dimension, new PacketPlayOutBlockBreakAnimation(getBlockEntityId(block), getBlockPosition(block), stage));
    }

    /**
     * Uses the player's interact manager, so the block is broken as if the player broke it.
     */
    @Override
    public void sendBreakBlock(Player player, Block block) {
        ((CraftPlayer) player).getHandle().playerInteractManager.breakBlock(getBlockPosition(block));
    }

    @Override
    public void playBlockSound(Block block) {
        try {
            // Takes the block's sound type and reads its break sound and that sound's key through
            // the reflective fields.
            SoundEffectType breakSoundType = CraftMagicNumbers.getBlock(block).getStepSound();
            SoundEffect breakSoundEffect = (SoundEffect) breakSound.get(breakSoundType);
            MinecraftKey breakKey = (MinecraftKey) minecraftKey.get(breakSoundEffect);
            String key = breakKey.getKey();
            // The key is turned into a Bukkit enum name. For example, "block.stone.break" becomes
            // "BLOCK_STONE_BREAK". If no Sound constant has that name, valueOf throws and the
            // catch prints the trace.
            key = key.toUpperCase().replaceAll("\\.", "_");
            block.getWorld().playSound(block.getLocation(), Sound.valueOf(key), 1, 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private BlockPosition getBlockPosition(Block block) {
        return new BlockPosition(block.getX(), block.getY(), block.getZ());
    }

    // Packs the block coordinates into an id for the break animation packet
    private int getBlockEntityId(Block block) {
        // X and Z keep their low 12 bits and Y its low 8 bits. For example, x=1, y=64, z=2 gives
        // 1048576 + 512 + 64 = 1049152. Coordinates wrap every 4096 blocks, and a negative x fills
        // the top bits, which makes the id negative.
        return (block.getX() & 0xFFF) << 20 | (block.getZ() & 0xFFF) << 8 | (block.getY() & 0xFF);
    }


    @Override
    public boolean canBreak(org.bukkit.inventory.ItemStack tool, Material material) {
        net.minecraft.server.v1_12_R1.Block block = CraftMagicNumbers.getBlock(material);
        // Materials with no server block, and empty or air tools, cannot break anything.
        if (block == null) return false;
        IBlockData blockData = block.getBlockData();
        if (tool == null || tool.getType() == Material.AIR) return false;
        // A destroy speed above 1 means the tool works faster on this block than the default speed
        // of 1.
        return CraftMagicNumbers.getItem(tool.getType()).getDestroySpeed(CraftItemStack.asNMSCopy(tool), blockData) > 1d;
    }
}
