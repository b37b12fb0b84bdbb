// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.util.Arrays;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// An inventory of size slots; a player's has 36 and behind them boots, leggings, chestplate, helmet and the off hand
public class StandInInventory implements PlayerInventory {
    public static final int BOOTS = 36;
    public static final int OFF_HAND = 40;

    private final int size;
    private final ItemStack[] items;
    private final String title;

    public StandInInventory(int size, int slots, String title) {
        this.size = size;
        this.items = new ItemStack[slots];
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int getSize() {
        return size;
    }

    @Override
    public ItemStack getItem(int slot) {
        return items[slot];
    }

    @Override
    public void setItem(int slot, ItemStack item) {
        items[slot] = item == null || item.getType() == Material.AIR ? null : item;
    }

    @Override
    public void addItem(ItemStack... add) {
        // Fills empty slots only, never merging into a matching stack, and drops items silently
        // when no slot is free; Bukkit's addItem merges stacks and returns the leftovers.
        for (ItemStack item : add) {
            for (int slot = 0; slot < size; slot++) {
                if (items[slot] == null) {
                    items[slot] = item;
                    break;
                }
            }
        }
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void remove(ItemStack item) {
        for (int slot = 0; slot < items.length; slot++) {
            if (item.equals(items[slot])) {
                items[slot] = null;
            }
        }
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    @Override
    public ItemStack[] getArmorContents() {
        return Arrays.copyOfRange(items, BOOTS, BOOTS + 4);
    }
}
