/*
 * An action run for a menu click, given the clicking player and the raw slot.
 */
package me.zenrorel.itemscore.utils;

import org.bukkit.entity.Player;

public interface PlayerRunnable {

	void run(Player player, int slot);

}
