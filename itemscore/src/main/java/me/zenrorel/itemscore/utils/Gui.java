/*
 * Wraps one inventory as a clickable menu. Callers place items into slots, optionally with a
 * left-click and a right-click action for each slot. Each instance registers itself as a listener,
 * so onClick can route clicks on its own inventory to the stored actions. Unless setMove(true) is
 * called, every click while the menu is open is cancelled, so items can't be taken out.
 */
package me.zenrorel.itemscore.utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import me.zenrorel.itemscore.ItemsCore;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class Gui implements Listener {

	private final ItemsCore itemsCore;
	private final Inventory gui;
	/**
	 * Maps a slot to a pair of actions: index 0 runs for left clicks and index 1 for right clicks.
	 */
	private final Map<Integer, PlayerRunnable[]> actions = new HashMap<>();
	private boolean move = false;

	public Gui(String title, int size, ItemsCore itemsCore) {
		this.itemsCore = itemsCore;
		this.gui = Bukkit.createInventory(null, size, title);
		itemsCore.getServer().getPluginManager().registerEvents(this, itemsCore);
	}

	// fills the empty slots with stained glass panes of the given colour
	public void setBackGroundColor(int color) {
		for (int slot = 0; slot < gui.getSize(); slot++) {
			if (gui.getItem(slot) == null) {
				createGuiItem(new ItemStack(Material.STAINED_GLASS_PANE, 1, (short) color), slot);
			}
		}
	}

	public void createGuiItem(ItemStack item, int slot) {
		gui.setItem(slot, item);
		// Dropping the slot's actions stops a replaced, plain item from still firing whatever the
		// earlier item in that slot did.
		actions.remove(slot);
	}

	public void createGuiItem(ItemStack item, int slot, PlayerRunnable runnable) {
		createGuiItem(item, slot, runnable, runnable);
	}

	public void createGuiItem(ItemStack item, int slot, String name, PlayerRunnable left, PlayerRunnable right, String... lore) {
		ItemMeta meta = item.getItemMeta();
		meta.setDisplayName(Chat.color(name));
		String[] colored = new String[lore.length];
		for (int i = 0; i < lore.length; i++) {
			colored[i] = Chat.color(lore[i]);
		}
		meta.setLore(Arrays.asList(colored));
		item.setItemMeta(meta);
		createGuiItem(item, slot, left, right);
	}

	private void createGuiItem(ItemStack item, int slot, PlayerRunnable left, PlayerRunnable right) {
		gui.setItem(slot, item);
		actions.put(slot, new PlayerRunnable[]{left, right});
	}

	@EventHandler
	public void onClick(InventoryClickEvent e) {
		// getInventory is the top inventory of the view, so clicks in the player's own inventory
		// below are cancelled too. Their raw slots start at the menu size, so they find no
		// actions.
		if (!e.getInventory().equals(gui)) return;
		if (!move) e.setCancelled(true);
		PlayerRunnable[] runnables = actions.get(e.getRawSlot());
		if (runnables == null) return;
		if (e.isLeftClick()) runnables[0].run((Player) e.getWhoClicked(), e.getRawSlot());
		if (e.isRightClick()) runnables[1].run((Player) e.getWhoClicked(), e.getRawSlot());
	}

	public void openInventory(Player player) {
		player.openInventory(gui);
	}

	public void setMove(boolean move) {
		this.move = move;
	}

	public Inventory getGui() {
		return gui;
	}

	public ItemsCore getItemsCore() {
		return itemsCore;
	}

}
