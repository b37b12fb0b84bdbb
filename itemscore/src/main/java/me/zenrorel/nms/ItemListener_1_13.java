/*
 * Turns custom plugin items into working items by listening to player and projectile events and
 * passing them to the plugin's action core, and implements the NMSAccess hooks that need raw
 * server internals. Each handler follows the same path: copy the Bukkit stack to a server stack,
 * read the "icName" string from its tag, and look that name up in the item manager; only a known
 * item with the matching action defined is dispatched. createItem writes that "icName" tag and a
 * per-stack "icId", which getName and getId read back. The remaining methods send particles,
 * block-break animations and sounds, and test tool speed.
 */
package me.zenrorel.nms;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.item.actions.ActionCore;
import me.zenrorel.itemscore.item.actions.Hook;
import me.zenrorel.itemscore.item.stats.Stat;
import me.zenrorel.itemscore.nms.NMSAccess;
import me.zenrorel.itemscore.utils.Chat;

import net.minecraft.server.v1_13_R2.BlockPosition;
import net.minecraft.server.v1_13_R2.IBlockData;
import net.minecraft.server.v1_13_R2.IRegistry;
import net.minecraft.server.v1_13_R2.MinecraftKey;
import net.minecraft.server.v1_13_R2.NBTTagCompound;
import net.minecraft.server.v1_13_R2.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_13_R2.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_13_R2.Particle;
import net.minecraft.server.v1_13_R2.ParticleParam;
import net.minecraft.server.v1_13_R2.SoundEffect;
import net.minecraft.server.v1_13_R2.SoundEffectType;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_13_R2.CraftServer;
import org.bukkit.craftbukkit.v1_13_R2.CraftWorld;
import org.bukkit.craftbukkit.v1_13_R2.block.CraftBlock;
import org.bukkit.craftbukkit.v1_13_R2.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_13_R2.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_13_R2.util.CraftMagicNumbers;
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
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;

public class ItemListener_1_13 extends NMSAccess implements Listener {

    /**
     * Registers itself with the plugin manager on construction, so each instance built receives
     * every event once; building a second one would dispatch each event twice.
     */
    public ItemListener_1_13(ItemsCore plugin){
        super(plugin);
        Bukkit.getServer().getPluginManager().registerEvents(this, plugin);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void interact(org.bukkit.event.player.PlayerInteractEvent e){
        ActionCore action = getItemsCore().getAction();
        net.minecraft.server.v1_13_R2.ItemStack item = CraftItemStack.asNMSCopy(e.getItem());
        if(item == null) return;
        if(item.getTag() == null) return;
        if(item.getTag().getString("icName") == null) return;
        String name = item.getTag().getString("icName");
        me.zenrorel.itemscore.item.Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;

        if(e.getAction().equals(Action.LEFT_CLICK_AIR)) {
            if(e.getPlayer().isSneaking() && i.getLeftSAction() != null)
                action.leftShifted(e.getPlayer(), name, false, e);
            else action.leftClicked(e.getPlayer(), name, false, e);
        }
        if(e.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            if(e.getPlayer().isSneaking() && i.getLeftSAction() != null)
                action.leftShifted(e.getPlayer(), name, true, e);
            else action.leftClicked(e.getPlayer(), name, true, e);
        }
        if(e.getAction().equals(Action.RIGHT_CLICK_AIR)) {
            if(e.getPlayer().isSneaking() && i.getRightSAction() != null)
                action.rightShifted(e.getPlayer(), name, false, e);
            else action.rightClicked(e.getPlayer(), name, false, e);
        }
        if(e.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            if(e.getPlayer().isSneaking() && i.getRightSAction() != null)
                action.rightShifted(e.getPlayer(), name, true, e);
            else action.rightClicked(e.getPlayer(), name, true, e);
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void toggleSneak(PlayerToggleSneakEvent e){
        ActionCore action = getItemsCore().getAction();
        net.minecraft.server.v1_13_R2.ItemStack item = CraftItemStack.asNMSCopy(e.getPlayer().getItemInHand());
        // The held item wins only when it is non-armor, defines a shift action and the player is
        // starting to sneak; releasing sneak falls through to the armor check below.
        if(item != null)
            if(item.getTag() != null)
                if(item.getTag().getString("icName") != null){
                    String name = item.getTag().getString("icName");
                    me.zenrorel.itemscore.item.Item i = getItemsCore().getManager().getItemManager().getByName(name);
                    if(i != null && !i.isArmor())
                        if(i.getShiftAction() != null && e.isSneaking()){
                            action.shifted(e.getPlayer(), name, e);
                            return;
                        }
                }
        // Scans worn armor in order and stops at the first piece that is a known armor item with a
        // shift action, so at most one armor action fires per toggle. Pieces without a shift
        // action are skipped, and releasing sneak still returns there without firing.
        for(org.bukkit.inventory.ItemStack armor : e.getPlayer().getInventory().getArmorContents()){
            net.minecraft.server.v1_13_R2.ItemStack armorStack = CraftItemStack.asNMSCopy(armor);
            if(armorStack != null)
                if(armorStack.getTag() != null)
                    if(armorStack.getTag().getString("icName") != null){
                        String name = armorStack.getTag().getString("icName");
                        me.zenrorel.itemscore.item.Item armorItem = getItemsCore().getManager().getItemManager().getByName(name);
                        if(armorItem != null && armorItem.isArmor()) {
                            if(armorItem.getShiftAction() == null) continue;
                            if(e.isSneaking()) action.shifted(e.getPlayer(), name, e);
                            return;
                        }
                    }
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void drop(PlayerDropItemEvent e){
        ActionCore action = getItemsCore().getAction();
        net.minecraft.server.v1_13_R2.ItemStack item = CraftItemStack.asNMSCopy(e.getItemDrop().getItemStack());
        if(item == null) return;
        if(item.getTag() == null) return;
        if(item.getTag().getString("icName") == null) return;
        String name = item.getTag().getString("icName");
        me.zenrorel.itemscore.item.Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;
        // Items without a drop action drop normally; items with one have the drop cancelled before
        // the action runs, so the stack stays with the player.
        if(i.getDropAction() == null) return;
        e.setCancelled(true);
        action.dropped(e.getPlayer(), name, e);
    }

    @Override
    public org.bukkit.inventory.ItemStack createItem(me.zenrorel.itemscore.item.Item item) {
        org.bukkit.inventory.ItemStack newItem = new org.bukkit.inventory.ItemStack(Material.getMaterial(item.getMaterial()));
        ItemMeta m = newItem.getItemMeta();
        m.setDisplayName(Chat.color(item.getFancyName()));
        List<String> lore = new ArrayList<>();
        for(Stat stat : item.getStats())
            lore.add(Chat.color(stat.getFancyName() + ": " + stat.getFancyValue()));
        lore.add("");
        lore.addAll(item.getLore());
        m.setLore(lore);
        newItem.setItemMeta(m);
        // "N/A" marks an item without a skull owner. The check for a PLAYER_HEAD constant picks
        // the newer head material when it exists and the legacy SKULL_ITEM otherwise; the ternary
        // only evaluates the branch it picks, so the missing constant is never looked up.
        if(!item.getSkullOwner().equalsIgnoreCase("N/A")) {
            boolean isNew = Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
            if (newItem.getType().equals(isNew ? Material.valueOf("PLAYER_HEAD") : Material.valueOf("SKULL_ITEM"))) {
                SkullMeta skullMeta = (SkullMeta) newItem.getItemMeta();
                skullMeta.setOwner(item.getSkullOwner());
                newItem.setItemMeta(skullMeta);
            }
        }
        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(newItem);
        NBTTagCompound tag = nmsStack.getTag();
        if(tag == null) tag = new NBTTagCompound();
        tag.setString("icName", item.getName());
        // Appending a random UUID to the item id gives every created stack a distinct icId, even
        // for two stacks of the same item; getId returns this combined string.
        tag.setString("icId", item.getId() + UUID.randomUUID());
        tag.setInt("Unbreakable", 1);
        return CraftItemStack.asBukkitCopy(nmsStack);
    }

    @Override
    public void handleParticle(Location location, String particle, int speed, float amount) {
        World world = location.getWorld();
        Object particleType = getParticleByName(particle);
        // getParticleByName throws IllegalStateException for an unknown name, so a bad name
        // propagates to the caller rather than returning quietly here.
        if(!(particleType instanceof ParticleParam)) return;
        for(int i = 0; i < amount; i++){
            PacketPlayOutWorldParticles particleToSend = new PacketPlayOutWorldParticles((ParticleParam) particleType, true, (float) location.getX(), (float) location.getY(), (float) location.getZ(), 0.0f, 0.0f, 0.0f, speed, 1);
            for (Player player : world.getPlayers()) {
                if(player.getLocation().distance(location) < 25)
                    ((CraftPlayer)player).getHandle().playerConnection.sendPacket(particleToSend);
            }
        }
    }

    /**
     * Looks the name up in the server's particle registry and casts unchecked to the caller's
     * expected type.
     */
    private <T extends Particle<?>> T getParticleByName(String particleName) {
        T enumParticle = (T) IRegistry.PARTICLE_TYPE.get(new MinecraftKey(particleName));
        if (enumParticle == null) {
            throw new IllegalStateException("Invalid or unknown particle type: " + particleName);
        } else {
            return enumParticle;
        }
    }

    @Override
    public String getId(org.bukkit.inventory.ItemStack item){
        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        if(nmsStack == null) return null;
        if(nmsStack.getTag() == null) return null;
        return nmsStack.getTag().getString("icId");
    }

    @Override
    public String getName(org.bukkit.inventory.ItemStack item){
        net.minecraft.server.v1_13_R2.ItemStack nmsStack = CraftItemStack.asNMSCopy(item);
        if(nmsStack == null) return null;
        if(nmsStack.getTag() == null) return null;
        return nmsStack.getTag().getString("icName");
    }

    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e){
        if(!(e.getDamager() instanceof Player)) return;
        Player p = (Player)e.getDamager();
        org.bukkit.inventory.ItemStack iHand = p.getItemInHand();
        if(iHand == null) return;
        if(iHand.getType().equals(Material.AIR)) return;
        net.minecraft.server.v1_13_R2.ItemStack nmsItem = CraftItemStack.asNMSCopy(iHand);
        if(nmsItem == null) return;
        if(nmsItem.getTag() == null) return;
        if(nmsItem.getTag().getString("icName") == null) return;
        me.zenrorel.itemscore.item.Item item = getItemsCore().getManager().getItemManager().getByName(nmsItem.getTag().getString("icName"));
        if(item == null) return;
        if(item.getDamageEvent() == null) return;
        getItemsCore().getAction().getEngine().put("core", getItemsCore().getAction().getCore());
        getItemsCore().getAction().getEngine().put("attacker", e.getDamager());
        getItemsCore().getAction().getEngine().put("victim", e.getEntity());
        getItemsCore().getAction().getEngine().put("item", item);
        getItemsCore().getAction().getEngine().put("cause", e.getCause());
        getItemsCore().getAction().getEngine().put("damage", e.getDamage());
        getItemsCore().getAction().getEngine().put("event", e);
        getItemsCore().getAction().getEngine().put("api", ItemsCore.getItemsCoreAPI());
        for (Hook h : getItemsCore().getAction().getHooks()) getItemsCore().getAction().getEngine().put(h.getAs(), h);
        item.damageEvent.run();
    }

    @EventHandler
    public void onSwap(PlayerSwapHandItemsEvent e){
        ActionCore action = getItemsCore().getAction();
        // The off-hand item is the stack moving into the off hand, so the action is keyed to the
        // item being swapped away from the main hand.
        if(e.getOffHandItem() == null) return;
        net.minecraft.server.v1_13_R2.ItemStack item = CraftItemStack.asNMSCopy(e.getOffHandItem());
        if(item == null) return;
        if(item.getTag() == null) return;
        if(item.getTag().getString("icName") == null) return;
        String name = item.getTag().getString("icName");
        me.zenrorel.itemscore.item.Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;
        if(i.getSwapAction() == null) return;
        action.swap(e.getPlayer(), name, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onShoot(ProjectileLaunchEvent e){
        // Any living shooter qualifies, not only players, and the item is read from the shooter's
        // main hand at launch time.
        if(!(e.getEntity().getShooter() instanceof LivingEntity)) return;
        LivingEntity shooter = (LivingEntity) e.getEntity().getShooter();
        ActionCore action = getItemsCore().getAction();
        net.minecraft.server.v1_13_R2.ItemStack item = CraftItemStack.asNMSCopy(shooter.getEquipment().getItemInHand());
        if(item == null) return;
        if(item.getTag() == null) return;
        if(item.getTag().getString("icName") == null) return;
        String name = item.getTag().getString("icName");
        me.zenrorel.itemscore.item.Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;
        if(i.getShootAction() == null) return;
        action.shoot(shooter, name, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onPickup(PlayerPickupItemEvent e){
        ActionCore action = getItemsCore().getAction();
        net.minecraft.server.v1_13_R2.ItemStack item = CraftItemStack.asNMSCopy(e.getItem().getItemStack());
        if(item == null) return;
        if(item.getTag() == null) return;
        if(item.getTag().getString("icName") == null) return;
        String name = item.getTag().getString("icName");
        me.zenrorel.itemscore.item.Item i = getItemsCore().getManager().getItemManager().getByName(name);
        if(i == null) return;
        if(i.getPickupAction() == null) return;
        action.pickup(e.getPlayer(), name, e);
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void arrowLand(ProjectileHitEvent e){
        if (!e.getEntityType().equals(EntityType.ARROW))
            return;

        if (!(e.getEntity().getShooter() instanceof Player))
            return;

        ActionCore action = getItemsCore().getAction();

        // The item is read from the player's hand when the arrow lands, not when it was shot, so
        // switching items mid-flight changes which action runs.
        net.minecraft.server.v1_13_R2.ItemStack item = CraftItemStack.asNMSCopy(((Player) e.getEntity().getShooter()).getItemInHand());
        if(item == null) return;
        if(item.getTag() == null) return;
        if(item.getTag().getString("icName") == null) return;

        String name = item.getTag().getString("icName");
        me.zenrorel.itemscore.item.Item i = getItemsCore().getManager().getItemManager().getByName(name);

        if(i == null) return;
        if(i.getArrowLandAction() == null) return;

        action.arrowLand((LivingEntity) e.getEntity().getShooter(), name, e);
    }

    /**
     * Reflective handles into the sound classes, resolved once when the class loads; if the lookup
     * fails they stay null and playBlockSound's catch reports the resulting failure.
     */
    private static Field breakSound;
    private static Field minecraftKey;

    static {
        try {
            breakSound = SoundEffectType.class.getDeclaredField("q");
            breakSound.setAccessible(true);
            minecraftKey = SoundEffect.class.getDeclaredField("a");
            minecraftKey.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void sendBreakPacket(int stage, Block block) {
        int entityId = getBlockEntityId(block);
        BlockPosition location = getBlockPosition(block);
        PacketPlayOutBlockBreakAnimation packet = new PacketPlayOutBlockBreakAnimation(entityId, location, stage);
        ((CraftServer) Bukkit.getServer()).getHandle().sendPacketNearby(null, block.getX(), block.getY(), block.getZ(), 120.0D, ((CraftWorld)block.getWorld()).getHandle().dimension, packet);
    }

    @Override
    public void sendBreakBlock(Player player, Block block){
        ((CraftPlayer)player).getHandle().playerInteractManager.breakBlock(this.getBlockPosition(block));
    }

    @Override
    public void playBlockSound(Block block){
        try {
            // The step sound type holds the break sound; its key is read by reflection and turned
            // into a Bukkit Sound name, e.g. "block.stone.break" becomes "BLOCK_STONE_BREAK". A
            // key with no matching constant makes valueOf throw, which is caught and printed, and
            // no sound plays.
            SoundEffectType soundEffectType = ((CraftBlock) block).getNMS().getBlock().getStepSound();
            SoundEffect soundEffect = (SoundEffect) breakSound.get(soundEffectType);
            MinecraftKey minecraftKey = (MinecraftKey) ItemListener_1_13.minecraftKey.get(soundEffect);
            String soundName = minecraftKey.getKey();
            soundName = soundName.toUpperCase().replaceAll("\\.", "_");
            block.getWorld().playSound(block.getLocation(), org.bukkit.Sound.valueOf(soundName), 1f, 1f);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private BlockPosition getBlockPosition(Block block){
        return new BlockPosition(block.getX(), block.getY(), block.getZ());
    }

    // Packs the block coordinates into a pseudo entity id for the break animation packet
    private int getBlockEntityId(Block block){
        // Keeps 12 bits of x, 12 of z and 8 of y: for x=5, y=64, z=3 the result is
        // (5<<20)|(3<<8)|64 = 5242880+768+64 = 5243712. Coordinates are masked, so x=4097 packs
        // the same as x=1 and negative x=-1 becomes 4095.
        return (block.getX() & 0xFFF) << 20 | (block.getZ() & 0xFFF) << 8 | block.getY() & 0xFF;
    }

    @Override
    public boolean canBreak(org.bukkit.inventory.ItemStack itemStack, org.bukkit.Material material){
        net.minecraft.server.v1_13_R2.Block nmsBlock = CraftMagicNumbers.getBlock(material);
        if(nmsBlock == null) return false;
        IBlockData iBlockData = nmsBlock.getBlockData();
        return itemStack != null && itemStack.getType() != org.bukkit.Material.AIR && CraftMagicNumbers.getItem(itemStack.getType()).getDestroySpeed(CraftItemStack.asNMSCopy(itemStack), iBlockData) > 1;
    }
}
