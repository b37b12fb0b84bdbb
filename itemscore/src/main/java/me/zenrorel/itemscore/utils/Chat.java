/*
 * Converts '&' colour codes and logs messages to the console with a prefix.
 */
package me.zenrorel.itemscore.utils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;

public class Chat {

	/**
	 * Shared by all callers; each new Chat instance replaces it.
	 */
	public static String prefix;

	public Chat(String prefix){
		Chat.prefix = prefix;
	}

	public static String color(String s) {
		return ChatColor.translateAlternateColorCodes('&', s);
	}

	public static void log(String msg) {
		Bukkit.getConsoleSender().sendMessage(Chat.color(prefix + " " + msg));
	}

}
