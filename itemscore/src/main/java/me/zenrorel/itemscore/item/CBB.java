/*
 * Replaces the breaking speed of blocks hit with configured custom items by a tracked damage count
 * per block. Damaging a block with such an item starts tracking it in the shared brokenBlocks map.
 * Each arm swing at a tracked block within range adds the item's speed, and the NMS layer shows
 * crack stages until the block breaks and its entry is removed. getSpeed decides which tool and
 * block pairs take part.
 */
package me.zenrorel.itemscore.item;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import me.zenrorel.itemscore.ItemsCore;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

public class CBB implements Listener {

    private final ItemsCore itemsCore;
    /**
     * Passed to getTargetBlock so the sight line passes through air and water to the first other
     * block.
     */
    private static HashSet<Material> transparentBlocks = new HashSet<>();
    /**
     * Static and keyed by block location, so all instances share one set of blocks in progress.
     */
    private static HashMap<Location, BrokenBlock> brokenBlocks = new HashMap<>();

    static {
        transparentBlocks.add(Material.WATER);
        transparentBlocks.add(Material.AIR);
    }

    public CBB(ItemsCore itemsCore) {
        this.itemsCore = itemsCore;
        itemsCore.getServer().getPluginManager().registerEvents(this, itemsCore);
    }

    @EventHandler
    public void onBlockDamage(BlockDamageEvent event) {
        if (event.getItemInHand() == null) return;
        // Only blocks a configured item can break start tracking, each needing 30 damage units to
        // break.
        if (getSpeed(event.getItemInHand(), event.getBlock().getType()) == -1) return;
        createBrokenBlock(event.getBlock(), 30);
    }

    @EventHandler
    public void onBreakingBlock(final PlayerAnimationEvent event) {
        Player player = event.getPlayer();
        if (player.getItemInHand() == null) return;
        // The swing event carries no block, so the block is found by line of sight up to 5 blocks
        // away.
        Block block = player.getTargetBlock(transparentBlocks, 5);
        if (getSpeed(player.getItemInHand(), block.getType()) == -1) return;
        Location blockPosition = block.getLocation();
        if (!isBrokenBlock(blockPosition)) return;
        ItemStack itemStack = player.getItemInHand();
        double distanceX = blockPosition.getX() - player.getLocation().getX();
        double distanceY = blockPosition.getY() - player.getLocation().getY();
        double distanceZ = blockPosition.getZ() - player.getLocation().getZ();
        // Squared distance is compared to avoid a square root; 1024 is 32 squared, so swings from
        // 32 blocks or more away do nothing.
        if (distanceX * distanceX + distanceY * distanceY + distanceZ * distanceZ >= 1024.0) {
            return;
        }
        // The entry exists because of the check above, so getBrokenBlock only returns it here.
        getBrokenBlock(blockPosition).incrementDamage(player, getSpeed(itemStack, block.getType()));
    }

    /**
     * Any present mining-fatigue effect is removed first, then re-added with the given duration,
     * amplifier -1, no ambient flag and no particles; the final true forces the replacement.
     */
    public static void addSlowDig(Player player, int duration) {
        if (player.hasPotionEffect(PotionEffectType.SLOW_DIGGING))
            removeSlowDig(player);
        player.addPotionEffect(new PotionEffect(PotionEffectType.SLOW_DIGGING, duration, -1, false, false), true);
    }

    public static void removeSlowDig(Player player) {
        player.removePotionEffect(PotionEffectType.SLOW_DIGGING);
    }

    public void createBrokenBlock(Block block) {
        createBrokenBlock(block, -1);
    }

    /**
     * Does nothing for a location that is already tracked; a time of -1 is stored as 0.
     */
    public void createBrokenBlock(Block block, int time) {
        if (isBrokenBlock(block.getLocation())) return;
        BrokenBlock brokenBlock;
        if (time == -1) {
            brokenBlock = new BrokenBlock(block, 0, itemsCore);
        } else {
            brokenBlock = new BrokenBlock(block, time, itemsCore);
        }
        brokenBlocks.put(block.getLocation(), brokenBlock);
    }

    public static void removeBrokenBlock(Location location) {
        brokenBlocks.remove(location);
    }

    /**
     * Starts tracking with the default time when the location is new, then returns the entry.
     */
    public BrokenBlock getBrokenBlock(Location location) {
        createBrokenBlock(location.getBlock());
        return brokenBlocks.get(location);
    }

    public boolean isBrokenBlock(Location location) {
        return brokenBlocks.containsKey(location);
    }

    /**
     * Returns -1 when the stack has no custom item name, the name matches no item, the block is
     * bedrock or air, or the NMS layer says the item cannot break it; callers treat -1 as no
     * custom breaking. Obsidian divides the speed by 1.5, so a speed of 3 becomes 2.
     */
    public double getSpeed(ItemStack stack, Material material) {
        String name = itemsCore.getNmsAccess().getName(stack);
        if (name == null) return -1;
        Item item = itemsCore.getManager().getItemManager().getByName(name);
        if (item == null) return -1;
        if (material.equals(Material.BEDROCK) || material.equals(Material.AIR)) return -1;
        if (!itemsCore.getNmsAccess().canBreak(stack, material)) return -1;
        if (material.equals(Material.OBSIDIAN)) return item.getMiningSpeed()/1.5;
        return item.getMiningSpeed();
    }

    /**
     * One block being broken: damage accumulates from -1, and time is the damage needed to reach
     * the last stage.
     */
    public static class BrokenBlock {

        private int time;
        private int oldAnimation;
        private double damage = -1;
        private Block block;
        private Date lastDamage;
        private ItemsCore itemsCore;

        public BrokenBlock(Block block, int time, ItemsCore itemsCore) {
            this.block = block;
            this.time = time;
            lastDamage = new Date();
            this.itemsCore = itemsCore;
        }

        /**
         * Sends a packet and refreshes lastDamage only when the stage changes; reaching stage 10
         * breaks the block instead. With time 30 and speed 3, damage after n swings is 3n - 1,
         * which first reaches 30 on the 11th swing.
         */
        public void incrementDamage(Player from, double multiplier) {
            if (isBroken()) {
                return;
            }
            damage += multiplier;
            int animation = getAnimation();
            if (animation != oldAnimation) {
                if (animation >= 10) {
                    breakBlock(from);
                    return;
                }
                sendBreakPacket(animation);
                lastDamage = new Date();
            }
            oldAnimation = animation;
        }

        public boolean isBroken() {
            return getAnimation() >= 10;
        }

        public void breakBlock(Player breaker) {
            destroyBlockObject();
            itemsCore.getNmsAccess().playBlockSound(block);
            if (breaker == null) return;
            itemsCore.getNmsAccess().sendBreakBlock(breaker, block);
        }

        /**
         * Sending stage -1 clears the crack, and removing the map entry lets the next damage start
         * from scratch.
         */
        public void destroyBlockObject() {
            sendBreakPacket(-1);
            CBB.removeBrokenBlock(block.getLocation());
        }

        /**
         * Example with time 30: damage 5 gives (int)(5/30*11) - 1 = 1 - 1 = 0, and damage 30 gives
         * 11 - 1 = 10, the break stage.
         */
        public int getAnimation() {
            return (int) ((damage / time) * 11) - 1; // scales accumulated damage onto the break animation stages
        }

        public void sendBreakPacket(int animation) {
            itemsCore.getNmsAccess().sendBreakPacket(animation, block);
        }
    }
}
