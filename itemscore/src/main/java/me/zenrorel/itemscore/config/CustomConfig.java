/*
 * Wraps one YAML file, named after the given name, in the plugin's data folder. The constructor
 * creates the file if it is missing and loads it once. Callers then edit the returned
 * configuration in memory, and saveConfig writes it back to the file.
 */
package me.zenrorel.itemscore.config;

import java.io.File;
import java.io.IOException;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.utils.Chat;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CustomConfig {

    private final File file;
    private final FileConfiguration config;

    public CustomConfig(String name, ItemsCore plugin) {
        this.file = new File(plugin.getDataFolder(), name + ".yml");
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                // A failed create is only logged and loading still goes ahead, so the constructor
                // never throws an IOException.
                Chat.log("&cCannot create " + file.getName());
            }
        }
        this.config = YamlConfiguration.loadConfiguration(file);
    }

    public FileConfiguration getConfig() {
        return config;
    }

    public void saveConfig() {
        try {
            config.save(file);
        } catch (IOException e) {
            Chat.log("&cCannot save " + file.getName());
        }
    }
}
