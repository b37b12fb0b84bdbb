// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.JavaPluginLoader;

// Plug-ins, their permission defaults and their @EventHandler methods, called by priority
public class StandInPluginManager implements PluginManager {
    private final StandInServer server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final List<Handler> handlers = new ArrayList<>();

    private static final class Handler {
        final Plugin plugin;
        final Listener listener;
        final Method method;
        final EventPriority priority;

        Handler(Plugin plugin, Listener listener, Method method, EventPriority priority) {
            this.plugin = plugin;
            this.listener = listener;
            this.method = method;
            this.priority = priority;
        }
    }

    StandInPluginManager(StandInServer server) {
        this.server = server;
    }

    // Loads the jars, each after the jars of the present plugins that its depend and softdepend name
    List<JavaPlugin> load(File[] jars) {
        Map<String, File> byName = new LinkedHashMap<>();
        Map<File, Map<?, ?>> descriptions = new HashMap<>();
        for (File jar : jars) {
            try {
                descriptions.put(jar, JavaPluginLoader.describe(jar));
                byName.put(String.valueOf(descriptions.get(jar).get("name")), jar);
            } catch (Exception e) {
                server.log("Could not load " + jar + ": " + e);
            }
        }
        List<JavaPlugin> loaded = new ArrayList<>();
        Set<File> visited = new HashSet<>();
        for (File jar : byName.values()) {
            load(jar, byName, descriptions, visited, loaded);
        }
        return loaded;
    }

    private void load(File jar, Map<String, File> byName, Map<File, Map<?, ?>> descriptions, Set<File> visited, List<JavaPlugin> loaded) {
        if (!visited.add(jar)) {
            return;
        }
        // Only depend and softdepend order the load; loadbefore is not read, and a plugin whose
        // depend names a missing plugin still loads, where Bukkit refuses it with an
        // unknown-dependency error.
        for (String key : new String[]{"depend", "softdepend"}) {
            if (descriptions.get(jar).get(key) instanceof List) {
                for (Object name : (List<?>) descriptions.get(jar).get(key)) {
                    if (byName.containsKey(String.valueOf(name))) {
                        load(byName.get(String.valueOf(name)), byName, descriptions, visited, loaded);
                    }
                }
            }
        }
        try {
            JavaPlugin plugin = JavaPluginLoader.load(jar, descriptions.get(jar), server, permissionDefaults, plugins.values());
            add(plugin);
            loaded.add(plugin);
        } catch (Exception e) {
            server.log("Could not load " + jar + ": " + e);
        }
    }

    public void add(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Collection<Plugin> getPlugins() {
        return plugins.values();
    }

    void enablePlugin(JavaPlugin plugin) {
        server.log("[" + plugin.getName() + "] Enabling " + plugin.getName());
        // No PluginEnableEvent is fired, unlike Bukkit.
        JavaPluginLoader.setEnabled(plugin, true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            server.log("Error occurred while enabling " + plugin.getName() + " (Is it up to date?): " + e);
            e.printStackTrace(System.out);
        }
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!(plugin instanceof JavaPlugin) || !plugin.isEnabled()) {
            return;
        }
        server.log("[" + plugin.getName() + "] Disabling " + plugin.getName());
        JavaPluginLoader.setEnabled((JavaPlugin) plugin, false);
        try {
            ((JavaPlugin) plugin).onDisable();
        } catch (Throwable e) {
            server.log("Error occurred while disabling " + plugin.getName() + ": " + e);
        }
        // Listeners and tasks are dropped here, but no PluginDisableEvent is fired and the
        // plugin's services are not unregistered, both of which Bukkit does.
        handlers.removeIf(handler -> handler.plugin == plugin);
        server.getScheduler().cancelTasks(plugin);
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    // Permissions that no plugin.yml declares are given to ops only
    public boolean hasPermission(Player player, String node) {
        String value = permissionDefaults.get(node);
        if (value == null || value.equals("op")) {
            return player.isOp();
        }
        return value.equals("not op") ? !player.isOp() : value.equals("true");
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        if (!plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register " + listener + " while not enabled");
        }
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        methods.addAll(Arrays.asList(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            // ignoreCancelled from the annotation is not kept, so callEvent still calls such
            // handlers for cancelled events, which Bukkit skips.
            handlers.add(new Handler(plugin, listener, method, annotation.priority()));
        }
        handlers.sort(Comparator.comparing(handler -> handler.priority));
    }

    public <T extends Event> T callEvent(T event) {
        for (Handler handler : new ArrayList<>(handlers)) {
            if (!handler.method.getParameterTypes()[0].isInstance(event)) {
                continue;
            }
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                server.log("Could not pass event " + event.getClass().getSimpleName() + " to " + handler.plugin.getName() + ": " + e.getCause());
                e.getCause().printStackTrace(System.out);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event;
    }
}
