/*
 * Handles /toggledupealerts, which flips whether the calling player receives duplicate-item alerts
 * from the periodic dupe scan and then tells them the new state.
 */
package me.zenrorel.itemscore.commands;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.data.PlayerData;
import me.zenrorel.itemscore.utils.Chat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ToggleDupeAlertsCommand implements CommandExecutor {

    public ToggleDupeAlertsCommand(ItemsCore itemsCore) {
        // Binds this executor at construction; the command must be declared for the plugin for
        // getCommand to find it.
        itemsCore.getCommand("toggledupealerts").setExecutor(this);
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Console senders, players without the permission and players with no PlayerData record
        // are all ignored silently; returning true keeps Bukkit from printing the usage text.
        if (!(sender instanceof Player)) {
            return true;
        }
        if (!sender.hasPermission("itemscore.toggledupealerts")) {
            return true;
        }
        PlayerData data = PlayerData.getByUUID(((Player) sender).getUniqueId().toString());
        if (data == null) {
            return true;
        }
        data.setSendDupeAlerts(!data.isSendDupeAlerts());
        if (data.isSendDupeAlerts()) {
            sender.sendMessage(Chat.color("&aYou have enabled dupe alerts"));
        } else {
            sender.sendMessage(Chat.color("&cYou have disabled dupe alerts"));
        }

        return true;
    }
}
