/*
 * Loads one class from a jar in the plugin's "hooks" folder, creates an instance of it and lets
 * scripts call its methods by name through reflection. Core.setHook builds each Hook, and
 * ActionCore exposes every registered hook to the script engine under its getAs() name before
 * running an item action.
 */
package me.zenrorel.itemscore.item.actions;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.InvalidPathException;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.utils.Chat;

import org.bukkit.plugin.Plugin;

public class Hook {
    private final ItemsCore itemsCore;
    private final String as;
    private final String jarName;
    private final String groupId;
    private final String artifactId;
    private Plugin plugin;
    private File folder;
    private Class<?> pluginClass;
    private Object instance;

    public Hook(ItemsCore itemsCore, String as, String jarName, String groupId, String artifactId) {
        this.itemsCore = itemsCore;
        this.as = as;
        this.groupId = groupId;
        this.artifactId = artifactId;
        this.jarName = jarName;
        // The folder is the plugin data folder plus "/hooks"; mkdir creates only that last level.
        folder = new File(itemsCore.getDataFolder() + "/hooks");
        if (!folder.exists()) folder.mkdir();
        File jar = null;
        try {
            jar = new File(folder.getPath() + "/" + jarName);
            // A missing jar is sent to the catch below, which logs it, disables the plugin and
            // returns with pluginClass and instance left null.
            if (!jar.exists()) {
                throw new InvalidPathException(".", ".");
            }
        } catch (InvalidPathException e) {
            Chat.log("&cThe jar file '" + jarName + "' cannot be found when trying to set an hook");
            itemsCore.getServer().getPluginManager().disablePlugin(itemsCore);
            return;
        }
        try {
            URL pluginUrl = jar.toURI().toURL();
            URLClassLoader classLoader = new URLClassLoader(new URL[]{ pluginUrl }, getClass().getClassLoader());
            // The class name is groupId + "." + artifactId, so "com.example" and "Main" load
            // "com.example.Main"; the parent loader lets that class see this plugin's types.
            pluginClass = classLoader.loadClass(groupId + "." + artifactId);
            // Needs an accessible no-argument constructor; any load or construction failure is
            // only printed.
            instance = pluginClass.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void runMethod(String methodName, Class<?>[] args, Object... values) {
        try {
            // args must list the exact parameter types for the lookup, and values are passed to
            // the call in the same order.
            Method method = pluginClass.getMethod(methodName, args);
            method.invoke(instance, values);
        } catch (Exception e) {
            Chat.log("&cError when trying to run method: ");
            Chat.log("&c   &eHook - &c" + as + " &eMethod - &c" + methodName);
            Chat.log("&c        &9NoSuchMethodException or &9IllegalArgumentException.");
            itemsCore.getServer().getPluginManager().disablePlugin(itemsCore);
        }
    }

    public ItemsCore getItemsCore() {
        return itemsCore;
    }

    public String getAs() {
        return as;
    }

    public String getJarName() {
        return jarName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getArtifactId() {
        return artifactId;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public File getFolder() {
        return folder;
    }

    public Class<?> getPluginClass() {
        return pluginClass;
    }

    public Object getInstance() {
        return instance;
    }
}
