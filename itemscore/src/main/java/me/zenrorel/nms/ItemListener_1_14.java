/*
 * Connects the plugin's custom items to the 1.14 server internals. Each event handler makes an NMS
 * copy of the item involved, reads its "icName" tag and looks up the matching Item. It forwards to
 * ActionCore, or to the item's damage script, only when that item defines the relevant action. The
 * class also builds tagged item stacks, sends particle and block-break packets, plays block break
 * sounds and tests tool speed. The constructor registers the listener, and the static block
 * prepares the reflective fields that playBlockSound reads.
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

import net.minecraft.server.v1_14_R1.BlockPosition;
import net.minecraft.server.v1_14_R1.IBlockData;
import net.minecraft.server.v1_14_R1.ItemStack;
import net.minecraft.server.v1_14_R1.MinecraftKey;
import net.minecraft.server.v1_14_R1.NBTTagCompound;
import net.minecraft.server.v1_14_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_14_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_14_R1.Particle;
import net.minecraft.server.v1_14_R1.ParticleParam;
import net.minecraft.server.v1_14_R1.Particles;
import net.minecraft.server.v1_14_R1.SoundEffect;
import net.minecraft.server.v1_14_R1.SoundEffectType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_14_R1.CraftServer;
import org.bukkit.craftbukkit.v1_14_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_14_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_14_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_14_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_14_R1.util.CraftMagicNumbers;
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

public class ItemListener_1_14 extends NMSAccess implements Listener {

    /**
     * Reflective handle to the SoundEffectType field that playBlockSound reads as the block's
     * break SoundEffect; stays null if the lookup in the static block fails.
     */
    private static Field breakSound;
    /**
     * Reflective handle to the SoundEffect field holding its MinecraftKey, used to turn a sound
     * into a Bukkit Sound name.
     */
    private static Field minecraftKey;

    static {
        // Fields are looked up by name and made accessible once per class load. On failure the
        // stack trace is printed and the fields stay null, so later reads in playBlockSound throw
        // inside its own try block and no sound plays.
        try {
            breakSound = SoundEffectType.class.getDeclaredField("y");
            breakSound.setAccessible(true);
            minecraftKey = SoundEffect.class.getDeclaredField("a");
            minecraftKey.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers itself with Bukkit at construction, so creating the instance is enough to start
     * receiving events. No separate registration call is needed.
     */
    public ItemListener_1_14(final ItemsCore itemsCore) {
        super(itemsCore);
        Bukkit.getServer().getPluginManager().registerEvents(this, itemsCore);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void interact(final PlayerInteractEvent e) {
        ActionCore action = getItemsCore().getAction();
        // Working on an NMS copy lets the handler read the custom tags without changing the
        // player's item.
        ItemStack stack = CraftItemStack.asNMSCopy(e.getItem());
        if(stack == null) {
            return;
        }
        if(stack.getTag() == null) {
            return;
        }
        if(stack.getTag().getString("icName") == null) {
            return;
        }
        String name = stack.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);
        if(item == null) {
            return;
        }
        // Each of the four click types follows the same rule: sneaking plus a defined shift action
        // goes to the shifted variant, otherwise the plain click handler runs. The boolean tells
        // ActionCore whether a block was clicked. For example, right-clicking a block while
        // sneaking with no right shift action calls rightClicked(player, name, true, e).
        if(e.getAction().equals(Action.LEFT_CLICK_AIR)) {
            if (e.getPlayer().isSneaking()) {
                if (item.getLeftSAction() != null) {
                    action.leftShifted(e.getPlayer(), name, false, e);
                } else {
                    action.leftClicked(e.getPlayer(), name, false, e);
                }
            }
            else {
                action.leftClicked(e.getPlayer(), name, false, e);
            }
        }
        if(e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking()) {
                if (item.getLeftSAction() != null) {
                    action.leftShifted(e.getPlayer(), name, true, e);
                } else {
                    action.leftClicked(e.getPlayer(), name, true, e);
                }
            }
            else {
                action.leftClicked(e.getPlayer(), name, true, e);
            }
        }
        if(e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            if (e.getPlayer().isSneaking()) {
                if (item.getRightSAction() != null) {
                    action.rightShifted(e.getPlayer(), name, false, e);
                } else {
                    action.rightClicked(e.getPlayer(), name, false, e);
                }
            }
            else {
                action.rightClicked(e.getPlayer(), name, false, e);
            }
        }
        if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            if (e.getPlayer().isSneaking()) {
                if (item.getRightSAction() != null) {
                    action.rightShifted(e.getPlayer(), name, true, e);
                } else {
                    action.rightClicked(e.getPlayer(), name, true, e);
                }
            }
            else {
                action.rightClicked(e.getPlayer(), name, true, e);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void toggleSneak(PlayerToggleSneakEvent e) {
        ActionCore action = getItemsCore().getAction();
        // The held item is checked first and only counts when it is not armor. It fires only when
        // the player starts sneaking and the item has a shift action, and that ends the handler.
        ItemStack stack = CraftItemStack.asNMSCopy(e.getPlayer().getItemInHand());
        if(stack != null && stack.getTag() != null && stack.getTag().getString("icName") != null) {
            String name = stack.getTag().getString("icName");
            Item item = getItemsCore().getManager().getItemManager().getByName(name);
            if(item != null && !item.isArmor()) {
                if(item.getShiftAction() != null) {
                    if(e.isSneaking()) {
                        action.shifted(e.getPlayer(), name, e);
                        return;
                    }
                }
            }
        }
        // If the held item did not fire, armor pieces are scanned in order. Armor items without a
        // shift action are skipped. The first armor item with one ends the scan, and fires only
        // when sneaking starts, so releasing sneak does nothing.
        for(org.bukkit.inventory.ItemStack armor : e.getPlayer().getInventory().getArmorContents()) {
            stack = CraftItemStack.asNMSCopy(armor);
            if(stack != null && stack.getTag() != null && stack.getTag().getString("icName") != null) {
                String name = stack.getTag().getString("icName");
                Item item = getItemsCore().getManager().getItemManager().getByName(name);
                if(item != null && item.isArmor()) {
                    if(item.getShiftAction() == null) {
                        continue;
                    }
                    if(e.isSneaking()) {
                        action.shifted(e.getPlayer(), name, e);
                    }
                    return;
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void drop(final PlayerDropItemEvent e) {
        ActionCore action = getItemsCore().getAction();
        ItemStack stack = CraftItemStack.asNMSCopy(e.getItemDrop().getItemStack());
        if(stack == null) {
            return;
        }
        if(stack.getTag() == null) {
            return;
        }
        if(stack.getTag().getString("icName") == null) {
            return;
        }
        String name = stack.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);
        if(item == null) {
            return;
        }
        // Items with no drop action fall through untouched and the drop proceeds normally.
        if(item.getDropAction() == null) {
            return;
        }
        // The drop is cancelled before dispatching, so an item with a drop action stays with the
        // player and the action handles the rest.
        e.setCancelled(true);
        action.dropped(e.getPlayer(), name, e);
    }

    @Override
    public org.bukkit.inventory.ItemStack createItem(final Item item) {
        // Material.getMaterial looks up the configured material by name.
        org.bukkit.inventory.ItemStack itemStack = new org.bukkit.inventory.ItemStack(Material.getMaterial(item.getMaterial()));
        ItemMeta meta = itemStack.getItemMeta();
        meta.setDisplayName(Chat.color(item.getFancyName()));
        // Lore is built as one coloured line per stat, then a blank separator, then the item's own
        // lore lines. For example, two stats and one lore line give four lines: stat, stat, "",
        // lore.
        final List<String> lore = new ArrayList<>();
        for(Stat stat : item.getStats()) {
            lore.add(Chat.color(stat.getFancyName() + ": " + stat.getFancyValue()));
        }
        lore.add("");
        lore.addAll(item.getLore());
        meta.setLore(lore);
        itemStack.setItemMeta(meta);
        // "N/A" marks an item with no skull owner. The owner is set only when the created stack
        // really is a head.
        if(!item.getSkullOwner().equalsIgnoreCase("N/A")) {
            // The head material name differs between server versions, so the enum is searched for
            // PLAYER_HEAD and falls back to SKULL_ITEM when it is absent.
            boolean is113 = Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
            if(itemStack.getType().equals(is113 ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM"))) {
                SkullMeta skullMeta = (SkullMeta) itemStack.getItemMeta();
                skullMeta.setOwner(item.getSkullOwner());
                itemStack.setItemMeta(skullMeta);
            }
        }
        ItemStack stack = CraftItemStack.asNMSCopy(itemStack);
        NBTTagCompound nbtTagCompound = stack.getTag();
        if(nbtTagCompound == null) {
            nbtTagCompound = new NBTTagCompound();
        }
        // icName is the key every handler and getName use to find the Item. icId appends a random
        // UUID to the item id, so two stacks of the same item get distinct ids.
        nbtTagCompound.setString("icName", item.getName());
        nbtTagCompound.setString("icId", item.getId() + UUID.randomUUID());
        nbtTagCompound.setInt("Unbreakable", 1);
        // Returns a fresh Bukkit copy built from the NMS stack.
        return CraftItemStack.asBukkitCopy(stack);
    }

    @Override
    public void handleParticle(Location location, String enumParticleString, int speed, float amount) {
        World world = location.getWorld();
        Object particle = getParticleByName(enumParticleString);
        // Unknown particle names resolve to null, which fails this check, so nothing is sent.
        if(!(particle instanceof ParticleParam)) return;
        // One packet is sent per loop pass, and each packet asks for a single particle with zero
        // offset. A fractional amount rounds up: amount 2.5 runs i = 0, 1, 2, giving three
        // packets.
        for(int i = 0; i < amount; i++) {
            PacketPlayOutWorldParticles particles = new PacketPlayOutWorldParticles(
                    (ParticleParam) particle,
                    true,
                    (float) location.getX(),
                    (float) location.getY(),
                    (float) location.getZ(),
                    0, 0, 0,
                    speed, 1);
            // Only players in the same world and strictly closer than 25 blocks receive the
            // packets.
            for(Player player : world.getPlayers()) {
                if(player.getLocation().distance(location) < 25) {
                    ((CraftPlayer) player).getHandle().playerConnection.sendPacket(particles);
                }
            }
        }
    }

    /**
     * Maps a particle name to its NMS constant after lower-casing, so matching ignores case. Names
     * not listed return null. The generic cast is unchecked, and the caller takes the result as
     * Object and checks its type itself.
     */
    private <T extends Particle> T getParticleByName(String particle) {
        particle = particle.toLowerCase();
        switch (particle) {
            case "block": return (T) Particles.BLOCK;
            case "bubble": return (T) Particles.BUBBLE;
            case "cloud": return (T) Particles.CLOUD;
            case "crit": return (T) Particles.CRIT;
            case "damage_indicator": return (T) Particles.DAMAGE_INDICATOR;
            case "dragon_breath": return (T) Particles.DRAGON_BREATH;
            case "dripping_lava": return (T) Particles.DRIPPING_LAVA;
            case "falling_lava": return (T) Particles.FALLING_LAVA;
            case "landing_lava": return (T) Particles.LANDING_LAVA;
            case "dripping_water": return (T) Particles.DRIPPING_WATER;
            case "falling_water": return (T) Particles.FALLING_WATER;
            case "dust": return (T) Particles.DUST;
            case "effect": return (T) Particles.EFFECT;
            case "elder_guardian": return (T) Particles.ELDER_GUARDIAN;
            case "enchanted_hit": return (T) Particles.ENCHANTED_HIT;
            case "enchant": return (T) Particles.ENCHANT;
            case "end_rod": return (T) Particles.END_ROD;
            case "entity_effect": return (T) Particles.ENTITY_EFFECT;
            case "explosion_emitter": return (T) Particles.EXPLOSION_EMITTER;
            case "explosion": return (T) Particles.EXPLOSION;
            case "falling_dust": return (T) Particles.FALLING_DUST;
            case "firework": return (T) Particles.FIREWORK;
            case "fishing": return (T) Particles.FISHING;
            case "flame": return (T) Particles.FLAME;
            case "flash": return (T) Particles.FLASH;
            case "happy_villager": return (T) Particles.HAPPY_VILLAGER;
            case "composter": return (T) Particles.COMPOSTER;
            case "heart": return (T) Particles.HEART;
            case "instant_effect": return (T) Particles.INSTANT_EFFECT;
            case "item": return (T) Particles.ITEM;
            case "item_slime": return (T) Particles.ITEM_SLIME;
            case "item_snowball": return (T) Particles.ITEM_SNOWBALL;
            case "large_smoke": return (T) Particles.LARGE_SMOKE;
            case "lava": return (T) Particles.LAVA;
            case "mycelium": return (T) Particles.MYCELIUM;
            case "note": return (T) Particles.NOTE;
            case "poof": return (T) Particles.POOF;
            case "portal": return (T) Particles.PORTAL;
            case "rain": return (T) Particles.RAIN;
            case "smoke": return (T) Particles.SMOKE;
            case "sneeze": return (T) Particles.SNEEZE;
            case "spit": return (T) Particles.SPIT;
            case "squid_ink": return (T) Particles.SQUID_INK;
            case "sweep_attack": return (T) Particles.SWEEP_ATTACK;
            case "totem_of_undying": return (T) Particles.TOTEM_OF_UNDYING;
            case "underwater": return (T) Particles.UNDERWATER;
            case "splash": return (T) Particles.SPLASH;
            case "witch": return (T) Particles.WITCH;
            case "bubble_pop": return (T) Particles.BUBBLE_POP;
            case "current_down": return (T) Particles.CURRENT_DOWN;
            case "bubble_column_up": return (T) Particles.BUBBLE_COLUMN_UP;
            case "nautilus": return (T) Particles.NAUTILUS;
            case "dolphin": return (T) Particles.DOLPHIN;
            case "campfire_cosy_smoke": return (T) Particles.CAMPFIRE_COSY_SMOKE;
            case "campfire_signal_smoke": return (T) Particles.CAMPFIRE_SIGNAL_SMOKE;
        }
        return null;
    }

    @Override
    public String getId(org.bukkit.inventory.ItemStack itemStack) {
        ItemStack stack = CraftItemStack.asNMSCopy(itemStack);
        if(stack == null) {
            return null;
        }
        if(stack.getTag() == null) {
            return null;
        }
        return stack.getTag().getString("icId");
    }

    @Override
    public String getName(org.bukkit.inventory.ItemStack itemStack) {
        ItemStack stack = CraftItemStack.asNMSCopy(itemStack);
        if(stack == null) {
            return null;
        }
        if(stack.getTag() == null) {
            return null;
        }
        return stack.getTag().getString("icName");
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e) {
        if(!(e.getDamager() instanceof Player)) {
            return;
        }
        Player player = (Player) e.getDamager();
        org.bukkit.inventory.ItemStack itemStack = player.getItemInHand();
        if(itemStack == null) {
            return;
        }
        if(itemStack.getType().equals(Material.AIR)) {
            return;
        }
        ItemStack stack = CraftItemStack.asNMSCopy(itemStack);
        if(stack == null) {
            return;
        }
        if(stack.getTag() == null) {
            return;
        }
        if(stack.getTag().getString("icName") == null) {
           return;
        }
        Item item = getItemsCore().getManager().getItemManager().getByName(stack.getTag().getString("icName"));
        if(item == null) {
            return;
        }
        if(item.getDamageEvent() == null) {
            return;
        }
        // The script engine is shared, so each hit rebinds these names before the script runs. The
        // script sees the current attacker, victim, item, cause, damage amount, event and API.
        getItemsCore().getAction().getEngine().put("core", getItemsCore().getAction().getCore());
        getItemsCore().getAction().getEngine().put("attacker", e.getDamager());
        getItemsCore().getAction().getEngine().put("victim", e.getEntity());
        getItemsCore().getAction().getEngine().put("item", item);
        getItemsCore().getAction().getEngine().put("cause", e.getCause());
        getItemsCore().getAction().getEngine().put("damage", e.getDamage());
        getItemsCore().getAction().getEngine().put("event", e);
        getItemsCore().getAction().getEngine().put("api", ItemsCore.getItemsCoreAPI());
        // Hooks are bound after the fixed names under their own getAs name, so a hook whose name
        // matches one of the fixed names replaces that binding.
        for(Hook hook : getItemsCore().getAction().getHooks()) {
            getItemsCore().getAction().getEngine().put(hook.getAs(), hook);
        }
        item.damageEvent.run();
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent e) {
        ActionCore action = getItemsCore().getAction();
        // Only the item reported for the off hand is inspected. A swap that moves a custom item
        // into the main hand does not trigger its swap action.
        if(e.getOffHandItem() == null) {
            return;
        }
        ItemStack stack = CraftItemStack.asNMSCopy(e.getOffHandItem());
        if(stack == null) {
            return;
        }
        if(stack.getTag() == null) {
            return;
        }
        if(stack.getTag().getString("icName") == null) {
            return;
        }
        String name = stack.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);
        if(item == null) {
            return;
        }
        if(item.getSwapAction() == null) {
            return;
        }
        action.swap(e.getPlayer(), name, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShoot(final ProjectileLaunchEvent e) {
        // Projectiles from dispensers and similar sources have no living shooter
        if(!(e.getEntity().getShooter() instanceof LivingEntity)) {
            return;
        }
        final LivingEntity shooter = (LivingEntity) e.getEntity().getShooter();
        ActionCore action = getItemsCore().getAction();
        // Reads the item in the shooter's hand, so non-player living shooters holding a custom
        // item can also trigger shoot actions.
        ItemStack stack = CraftItemStack.asNMSCopy(shooter.getEquipment().getItemInHand());
        if(stack == null) {
            return;
        }
        if(stack.getTag() == null) {
            return;
        }
        if(stack.getTag().getString("icName") == null) {
            return;
        }
        String name = stack.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);
        if(item == null) {
            return;
        }
        if(item.getShootAction() == null) {
            return;
        }
        action.shoot(shooter, name, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(PlayerPickupItemEvent e) {
        ActionCore action = getItemsCore().getAction();
        // The item entity being picked up is inspected, not the player's hand.
        ItemStack stack = CraftItemStack.asNMSCopy(e.getItem().getItemStack());
        if(stack == null) {
            return;
        }
        if(stack.getTag() == null) {
            return;
        }
        if(stack.getTag().getString("icName") == null) {
            return;
        }
        String name = stack.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);
        if(item == null) {
            return;
        }
        if(item.getPickupAction() == null) {
            return;
        }
        action.pickup(e.getPlayer(), name, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void arrowLand(ProjectileHitEvent e) {
        // Only arrows count, and only those shot by a player. Other projectiles and shooters are
        // ignored.
        if(!e.getEntityType().equals(EntityType.ARROW)) {
            return;
        }
        if(!(e.getEntity().getShooter() instanceof Player)) {
            return;
        }
        ActionCore action = getItemsCore().getAction();
        // The item is read from the player's hand when the arrow lands, not when it was fired.
        // Switching items mid-flight changes which action, if any, runs.
        ItemStack stack = CraftItemStack.asNMSCopy(((Player) e.getEntity().getShooter()).getItemInHand());
        if(stack == null) {
            return;
        }
        if(stack.getTag() == null) {
            return;
        }
        if(stack.getTag().getString("icName") == null) {
            return;
        }
        String name = stack.getTag().getString("icName");
        Item item = getItemsCore().getManager().getItemManager().getByName(name);
        if(item == null) {
            return;
        }
        if(item.getArrowLandAction() == null) {
            return;
        }
        action.arrowLand((LivingEntity) e.getEntity().getShooter(), name, e);
    }

    @Override
    public void sendBreakPacket(int stage, Block block) {
        ((CraftServer)Bukkit.getServer()).getHandle().sendPacketNearby(null, block.getX(), block.getY(), block.getZ(),
                120, ((CraftWorld) block.getWorld()).getHandle().worldProvider.getDimensionManager(),
                new PacketPlayOutBlockBreakAnimation(getBlockEntityId(block), getBlockPosition(block), stage));
    }

    @Override
    public void sendBreakBlock(Player player, Block block) {
        ((CraftPlayer)player).getHandle().playerInteractManager.breakBlock(getBlockPosition(block));
    }

    @Override
    public void playBlockSound(Block block) {
        try {
            net.minecraft.server.v1_14_R1.Block b = ((CraftBlock)block).getNMS().getBlock();
            SoundEffectType soundEffectType = b.getStepSound(b.getBlockData());
            SoundEffect soundEffect = (SoundEffect) breakSound.get(soundEffectType);
            MinecraftKey minecraftKey = (MinecraftKey) ItemListener_1_14.minecraftKey.get(soundEffect);
            String key = minecraftKey.getKey();
            // Turns the sound key into a Bukkit enum name. For example, "block.stone.break"
            // becomes "BLOCK_STONE_BREAK". If no Sound has that name, valueOf throws and the catch
            // below prints the trace instead of playing.
            key = key.toUpperCase().replaceAll("\\.", "_");
            block.getWorld().playSound(block.getLocation(), Sound.valueOf(key), 1.0F, 1.0F);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BlockPosition getBlockPosition(Block block) {
        return new BlockPosition(block.getX(), block.getY(), block.getZ());
    }

    // Packs the block coordinates into a single id for the break animation packet
    private int getBlockEntityId(Block block) {
        // Keeps the low 12 bits of X and Z and the low 8 bits of Y. For x=5, y=64, z=3: 5<<20 =
        // 5242880, 3<<8 = 768, plus 64 gives 5243712. Blocks whose coordinates agree in those bits
        // share an id.
        return (block.getX() & 0xFFF) << 20 | (block.getZ() & 0xFFF) << 8 | (block.getY() & 0xFF);
    }

    @Override
    public boolean canBreak(org.bukkit.inventory.ItemStack tool, Material material) {
        net.minecraft.server.v1_14_R1.Block minecraftBlock = CraftMagicNumbers.getBlock(material);
        // Materials with no block form cannot be broken and return false.
        if(minecraftBlock == null) {
            return false;
        }
        IBlockData data = minecraftBlock.getBlockData();
        // A null or air tool returns false before any item lookup is done.
        return tool != null &&
                tool.getType() != Material.AIR &&
                CraftMagicNumbers.getItem(tool.getType()).getDestroySpeed(CraftItemStack.asNMSCopy(tool), data) > 1.0;
    }

}
