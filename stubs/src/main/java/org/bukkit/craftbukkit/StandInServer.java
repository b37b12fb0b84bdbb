// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Supplier;

import net.milkbowl.vault.Vault;
import net.minecraft.server.PlayerList;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.Recipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

// Each Minecraft version's CraftServer extends this class; its package tells the plug-in which version runs
public class StandInServer implements Server {
    private static final Map<String, String> VERSIONS = Map.of("1.8", "v1_8_R3", "1.9", "v1_9_R2", "1.10", "v1_10_R1",
            "1.11", "v1_11_R1", "1.12", "v1_12_R1", "1.13", "v1_13_R2", "1.14", "v1_14_R1", "1.15", "v1_15_R1", "1.16", "v1_16_R3");

    private final StandInPluginManager pluginManager = new StandInPluginManager(this);
    private final StandInServicesManager servicesManager = new StandInServicesManager();
    private final StandInScheduler scheduler = new StandInScheduler(this);
    private final List<Player> players = new ArrayList<>();
    private final List<Recipe> recipes = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public void sendMessage(String message) {
            log(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    };
    private StandInWorld world;

    // version: "1.8" ... "1.16", or the name of a craftbukkit package such as "v1_16_R3"
    public static StandInServer create(String version) throws ReflectiveOperationException {
        String pkg = VERSIONS.getOrDefault(version, version);
        return (StandInServer) Class.forName("org.bukkit.craftbukkit." + pkg + ".CraftServer").getDeclaredConstructor().newInstance();
    }

    // The class of this version's package (such as entity.CraftPlayer), or the neutral one where the version has none
    <T> T create(String className, Supplier<T> neutral) {
        try {
            Class<?> type = Class.forName(getClass().getPackage().getName() + "." + className);
            return (T) type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return neutral.get();
        }
    }

    public boolean isLegacy() {
        return getClass().getPackage().getName().startsWith("org.bukkit.craftbukkit.v1_8_");
    }

    public void start(File pluginsFolder, boolean vault) {
        Bukkit.setServer(this);
        world = create("CraftWorld", StandInWorld::new);
        world.init(this, "world");
        log("Starting " + getClass().getName());
        if (vault) {
            Vault.install(this);
        }
        File[] jars = Objects.requireNonNullElse(pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar")), new File[0]);
        Arrays.sort(jars);
        List<JavaPlugin> loaded = pluginManager.load(jars);
        for (JavaPlugin plugin : loaded) {
            log("[" + plugin.getName() + "] Loading " + plugin.getName());
            try {
                plugin.onLoad();
            } catch (Throwable e) {
                log("Error occurred while loading " + plugin.getName() + ": " + e);
                e.printStackTrace(System.out);
            }
        }
        for (JavaPlugin plugin : loaded) {
            pluginManager.enablePlugin(plugin);
        }
        log("Done");
    }

    public void stop() {
        log("Stopping the server");
        for (Player player : new ArrayList<>(players)) {
            quit(player);
        }
        List<Plugin> plugins = new ArrayList<>(pluginManager.getPlugins());
        for (int i = plugins.size() - 1; i >= 0; i--) {
            pluginManager.disablePlugin(plugins.get(i));
        }
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            scheduler.tick();
        }
    }

    public StandInPlayer join(String name, boolean op) {
        StandInPlayer player = create("entity.CraftPlayer", StandInPlayer::new);
        player.init(this, world, name, op, new Location(world, 0.5, 65, 0.5, 0, 90));
        players.add(player);
        world.addEntity(player);
        log(name + " joined the game" + (op ? " (op)" : ""));
        // The join message is not broadcast; on a real server handlers can change it on the event
        // and the result goes to every player.
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        ((StandInPlayer) player).closeInventory();
        // Fires no PlayerQuitEvent, which a real server fires when a player leaves.
        players.remove(player);
        world.removeEntity(player);
        log(player.getName() + " left the game");
    }

    public void dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        String label = words[0].toLowerCase();
        // Aliases and the plugin:command form are not matched, unlike Bukkit.
        for (Plugin plugin : pluginManager.getPlugins()) {
            PluginCommand command = plugin instanceof JavaPlugin ? ((JavaPlugin) plugin).getCommand(label) : null;
            if (command == null) {
                continue;
            }
            if (!plugin.isEnabled()) {
                sender.sendMessage("Cannot execute command '" + label + "' in plugin " + plugin.getName() + " - plugin is disabled.");
                return;
            }
            try {
                // The executor's return value and the command's permission are ignored; Bukkit
                // checks the permission first and sends the usage message when onCommand returns
                // false.
                command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
            } catch (Throwable e) {
                log("Unhandled exception executing command '" + label + "' in plugin " + plugin.getName() + ": " + e);
                e.printStackTrace(System.out);
            }
            return;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
    }

    public <T extends Event> T callEvent(T event) {
        return pluginManager.callEvent(event);
    }

    public void log(String message) {
        String line = StandInItemMeta.strip(message);
        log.add(line);
        System.out.println(line);
    }

    public List<String> getLog() {
        return log;
    }

    public StandInScheduler getScheduler() {
        return scheduler;
    }

    public StandInWorld getWorld() {
        return world;
    }

    public List<Recipe> getRecipes() {
        return recipes;
    }

    public PlayerList getHandle() {
        return new PlayerList(this);
    }

    @Override
    public StandInPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public StandInServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public World getWorld(String name) {
        return world.getName().equals(name) ? world : null;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players);
    }

    @Override
    public CommandSender getConsoleSender() {
        return console;
    }

    @Override
    public int broadcastMessage(String message) {
        for (Player player : players) {
            player.sendMessage(message);
        }
        log(message);
        return players.size();
    }

    @Override
    public Player getPlayer(String name) {
        for (Player player : players) {
            if (player.getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        // Returns the first prefix match in join order; Bukkit picks the player whose name is
        // closest in length to the given prefix.
        for (Player player : players) {
            if (player.getName().toLowerCase().startsWith(name.toLowerCase())) {
                return player;
            }
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : players) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public boolean addRecipe(Recipe recipe) {
        recipes.add(recipe);
        return true;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        // Any size is accepted; Bukkit requires a multiple of 9 and throws otherwise.
        return new StandInInventory(size, size, title);
    }
}
