/*
 * Handles /admingui for players with the itemscore.admingui permission. The arguments recipe and
 * an item name open the recipe editor on that item. Any other arguments open the item manager's
 * GUI: for example, /admingui recipe with no name opens the item GUI.
 */
package me.zenrorel.itemscore.commands;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.item.Item;
import me.zenrorel.itemscore.item.recipe.RecipeGui;
import me.zenrorel.itemscore.utils.Chat;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminGuiCommand implements CommandExecutor {

    private final ItemsCore itemsCore;
    private final RecipeGui recipeGui;

    public AdminGuiCommand(ItemsCore itemsCore) {
        this.itemsCore = itemsCore;
        // A single 45-slot recipe editor is built here and reused for every player and item that
        // the command opens.
        this.recipeGui = new RecipeGui("Recipe", 45, itemsCore);
        itemsCore.getCommand("admingui").setExecutor(this);
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            // Console senders and players without the permission get no reply. Returning true
            // keeps Bukkit from printing the usage text.
            return true;
        }
        if (!sender.hasPermission("itemscore.admingui")) {
            return true;
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("recipe")) {
            Item item = itemsCore.getManager().getItemManager().getByName(args[1]);
            if (item == null) {
                sender.sendMessage(Chat.color("&cUnknown item: " + args[1]));
                return true;
            }
            recipeGui.openInventory((Player) sender, item);
            return true;
        }
        itemsCore.getManager().getItemManager().openGui((Player) sender);
        return true;
    }
}
