// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.entity;

import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    boolean isOp();

    boolean isSneaking();

    void hidePlayer(Player player);

    void showPlayer(Player player);

    Spigot spigot();

    abstract class Spigot {
        public abstract void sendMessage(BaseComponent component);
    }
}
