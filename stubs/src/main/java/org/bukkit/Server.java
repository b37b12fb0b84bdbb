// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

/**
 * Only these methods of Bukkit's much larger Server interface.
 */
public interface Server {
    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    World getWorld(String name);

    Collection<? extends Player> getOnlinePlayers();

    CommandSender getConsoleSender();

    int broadcastMessage(String message);

    Player getPlayer(String name);

    Player getPlayer(UUID id);

    boolean addRecipe(Recipe recipe);

    Inventory createInventory(InventoryHolder owner, int size, String title);
}
