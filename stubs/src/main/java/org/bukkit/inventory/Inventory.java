// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    ItemStack getItem(int slot);

    void setItem(int slot, ItemStack item);

    void addItem(ItemStack... items);

    ItemStack[] getContents();

    void remove(ItemStack item);

    void clear();
}
