/*
 * Holds the plugin instance, exposed through a Lombok getter, and declares operations for building
 * item stacks from Item, reading a stack's name and id, spawning particles, sending block-break
 * animation, break and sound, and checking whether a tool can break a material. In this class each
 * method returns null or false, or does nothing.
 */
package me.zenrorel.itemscore.nms;

import lombok.Getter;
import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.item.Item;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@Getter
public class NMSAccess {

    private final ItemsCore itemsCore;

    public NMSAccess (ItemsCore itemsCore) {
        this.itemsCore = itemsCore;
    }

    public ItemStack createItem(Item item) {
        return null;
    }

    public void handleParticle(Location location, String enumParticleString, int speed, float amount) {
    }

    public String getName(ItemStack itemStack) {
        return null;
    }

    public String getId(ItemStack stack) {
        return null;
    }

    public void sendBreakPacket(int animation, Block block) {

    }

    public void sendBreakBlock(Player player, final Block block) {

    }

    public void playBlockSound(Block block) {

    }

    public boolean canBreak(ItemStack tool, Material material) {
        return false;
    }

}
