/*
 * Lets a permitted player open the live inventory object of an online player, named as the only
 * argument.
 */
package me.zenrorel.itemscore.commands;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.utils.Chat;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class PlayerInventoryCommand implements CommandExecutor {

    public PlayerInventoryCommand(ItemsCore itemsCore) {
        itemsCore.getCommand("playerinventory").setExecutor(this);
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            return true;
        }
        if (!sender.hasPermission("itemscore.playerinventory")) {
            return true;
        }
        // Any argument count other than one, such as no name or two names, is treated like an
        // unknown player and gets the usage message.
        Player target = args.length == 1 ? Bukkit.getPlayer(args[0]) : null;
        if (target == null) {
            sender.sendMessage(Chat.color("&cUnknown player - /playerinventory <player>"));
            return true;
        }
        ((Player) sender).openInventory(target.getInventory());
        return true;
    }
}
