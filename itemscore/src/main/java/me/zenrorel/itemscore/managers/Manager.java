/*
 * Creates and holds the plugin's ItemManager; getItemManager returns null until setup has run.
 */
package me.zenrorel.itemscore.managers;

import me.zenrorel.itemscore.ItemsCore;

public class Manager {

	private ItemManager itemManager;

	public void setup(ItemsCore itemsCore) {
		this.itemManager = new ItemManager(itemsCore);
	}

	public ItemManager getItemManager() {
		return this.itemManager;
	}

}
