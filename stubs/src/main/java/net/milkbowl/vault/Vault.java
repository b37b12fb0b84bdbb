// Stand-in for Vault (see README.md, "Stand-ins"): only the members ItemsCore calls.
package net.milkbowl.vault;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.OfflinePlayer;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.plugin.Plugin;

// The Vault plug-in with an in-memory economy and (empty) chat and permission providers
public class Vault implements Plugin {

    /**
     * Real Vault ships no economy of its own and only hooks other plug-ins'; here install
     * registers an in-memory one directly.
     */
    public static void install(StandInServer server) {
        server.getPluginManager().add(new Vault());
        server.getServicesManager().register(Economy.class, new MemoryEconomy());
        server.getServicesManager().register(Chat.class, new Chat() {
        });
        server.getServicesManager().register(Permission.class, new Permission() {
        });
    }

    @Override
    public String getName() {
        return "Vault";
    }

    @Override
    public boolean isEnabled() {
        // Fixed true here; a real plug-in reports its actual enabled state.
        return true;
    }

    private static final class MemoryEconomy implements Economy {
        private final Map<UUID, Double> balances = new HashMap<>();

        @Override
        public double getBalance(OfflinePlayer player) {
            return balances.getOrDefault(player.getUniqueId(), 0.0);
        }

        @Override
        public EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            balances.put(player.getUniqueId(), getBalance(player) + amount);
            return new EconomyResponse(true);
        }

        @Override
        public EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            if (amount > getBalance(player)) {
                return new EconomyResponse(false);
            }
            balances.put(player.getUniqueId(), getBalance(player) - amount);
            return new EconomyResponse(true);
        }
    }
}
