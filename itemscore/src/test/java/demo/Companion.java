/*
 * A test plug-in that drives ItemsCore through its API and its plugin object. On enable it reports
 * whether ItemsCore is enabled. Its companion command either gives a named item to a named player
 * or builds and registers a new item at runtime.
 */
package demo;

import java.util.ArrayList;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.api.ItemsCoreAPI;
import me.zenrorel.itemscore.item.Item;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;

// Another plug-in that uses ItemsCore's public API (plugin.yml: depend: [ItemsCore]); PlayersAndApiTest packs it into plugins/
public class Companion extends JavaPlugin implements CommandExecutor {

    @Override
    public void onEnable() {
        Bukkit.getConsoleSender().sendMessage("[Companion] ItemsCore enabled: " + getServer().getPluginManager().getPlugin("ItemsCore").isEnabled());
        getCommand("companion").setExecutor(this);
    }

    // companion give <item> <player> | companion add <item>
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        ItemsCore plugin = (ItemsCore) getServer().getPluginManager().getPlugin("ItemsCore");
        ItemsCoreAPI api = ItemsCore.getItemsCoreAPI();
        // The give branch reads the item name from args[1] and the player name from args[2]. Any
        // other first argument leads to the add branch.
        if (args[0].equals("give")) {
            Item item = api.getItemByName(args[1]);
            if (item != null) {
                api.giveItem(Bukkit.getPlayer(args[2]), item);
            }
            // The reply shows the item name, or null for an unknown item. It also shows whether
            // vault is used and whether the economy, chat and permission hooks exist.
            sender.sendMessage("item " + (item == null ? null : item.getName()) + ", vault " + api.isUsingVault() + ", econ " + (plugin.getEcon() != null)
                    + ", chat " + (plugin.getChat() != null) + ", perms " + (plugin.getPerms() != null));
        } else {
            // The new item's right action broadcasts the player's name with the item name. For
            // example, after companion add axe, Steve's right click prints Steve swings the axe.
            Item item = new Item(args[1], "&c" + args[1], args[1], "IRON_SWORD", "NO",
                    "item.rightAction = core.createRunnable(\"core.broadcastMessage(player.getName() + ' swings the " + args[1] + "')\");", new ArrayList<>(), "&7added");
            item.setItemsCore(plugin);
            plugin.getManager().getItemManager().add(item);
        }
        return true;
    }
}
