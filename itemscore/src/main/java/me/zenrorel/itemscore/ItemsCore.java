/*
 * Bootstraps the plugin across Bukkit's lifecycle. onLoad runs first: it builds the static API
 * object, looks up Vault's economy, chat and permission services, registers serializable classes
 * and reads the prefix and version from config. onEnable then loads a version-specific NMS
 * listener and disables the plugin if none matches. After that it builds the action core,
 * managers, commands, dupe scanner and global-variable config, in an order where later steps read
 * what earlier ones set. The class also listens for joins to track player data, reapply hiding and
 * tell operators about updates.
 */
package me.zenrorel.itemscore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import me.zenrorel.itemscore.api.ItemsCoreAPI;
import me.zenrorel.itemscore.commands.AdminGuiCommand;
import me.zenrorel.itemscore.commands.PlayerInventoryCommand;
import me.zenrorel.itemscore.commands.ToggleDupeAlertsCommand;
import me.zenrorel.itemscore.config.CustomConfig;
import me.zenrorel.itemscore.data.PlayerData;
import me.zenrorel.itemscore.item.CBB;
import me.zenrorel.itemscore.item.DupeDetection;
import me.zenrorel.itemscore.item.actions.ActionCore;
import me.zenrorel.itemscore.item.recipe.ItemData;
import me.zenrorel.itemscore.item.recipe.RecipeData;
import me.zenrorel.itemscore.item.stats.Stat;
import me.zenrorel.itemscore.managers.Manager;
import me.zenrorel.itemscore.nms.NMSAccess;
import me.zenrorel.itemscore.utils.Chat;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.Bukkit;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public final class ItemsCore extends JavaPlugin implements Listener {

    /**
     * Static so other code can reach the API through getItemsCoreAPI; it is null until onLoad has
     * run.
     */
    private static ItemsCoreAPI itemsCoreAPI;
    private ActionCore action;
    private Manager manager;
    private NMSAccess nmsAccess;
    /**
     * econ, perms and chat stay null when Vault or the matching service provider is absent; perms
     * and chat are looked up only when an economy was found.
     */
    private Economy econ;
    private Permission perms;
    private net.milkbowl.vault.chat.Chat chat;
    /**
     * Read from the config's version key in onLoad and compared with the remote version when an
     * operator joins.
     */
    private String version;
    private CustomConfig globalVariables;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        listeners();
        // listeners() disables the plugin when no NMS class matches the server, and the rest must
        // not run then, since CBB's speed checks and the dupe scan call getNmsAccess.
        if (!isEnabled()) return;
        action = new ActionCore(this);
        managers();
        // The manager must exist before its item manager is handed to the action core, so
        // managers() has to run first.
        action.setManager(manager.getItemManager());
        commands();
        new DupeDetection(this);
        getServer().getPluginManager().registerEvents(this, this);

        globalVariables = new CustomConfig("globalVariables", this);
    }

    @Override
    public void onDisable() {
        Chat.log("&cDisabling plugin.");
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // Vault use is defined by whether an economy provider was found, and chat and permissions
        // are only looked up in that case.
        itemsCoreAPI = new ItemsCoreAPI(this, setupEconomy());
        if (itemsCoreAPI.isUsingVault()) {
            setupChat();
            setupPermissions();
        }
        // Registered so Bukkit configuration files holding these types can be serialized and read
        // back as objects.
        ConfigurationSerialization.registerClass(Stat.class);
        ConfigurationSerialization.registerClass(RecipeData.class);
        ConfigurationSerialization.registerClass(ItemData.class);
        new Chat(getConfig().getString("prefix"));
        version = getConfig().getString("version");
        // mkdir creates only this one folder, not any missing parents.
        File hooksFolder = new File(getDataFolder() + "/hooks");
        if (!hooksFolder.exists()) {
            hooksFolder.mkdir();
        }
    }

    /**
     * Returns true only when Vault is installed and registers a non-null Economy provider, which
     * is also stored in econ.
     */
    private boolean setupEconomy() {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }

    /**
     * Same lookup as setupEconomy for Vault's chat service; there is no Vault check here because
     * onLoad calls it only after an economy was found.
     */
    private boolean setupChat() {
        RegisteredServiceProvider<net.milkbowl.vault.chat.Chat> rsp = getServer().getServicesManager().getRegistration(net.milkbowl.vault.chat.Chat.class);
        if (rsp == null) {
            return false;
        }
        chat = rsp.getProvider();
        return chat != null;
    }

    /**
     * Stores Vault's permission provider in perms and reports whether one was registered.
     */
    private boolean setupPermissions() {
        RegisteredServiceProvider<Permission> rsp = getServer().getServicesManager().getRegistration(Permission.class);
        if (rsp == null) {
            return false;
        }
        perms = rsp.getProvider();
        return perms != null;
    }

    /**
     * On an unsupported version the plugin is disabled and CBB is never registered; onEnable
     * checks isEnabled afterwards.
     */
    private void listeners() {
        if (!nmsListener()) {
            Chat.log("&cUnsupported minecraft version - disabling plugin");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        new CBB(this);
    }

    private void managers() {
        manager = new Manager();
        manager.setup(this);
    }

    private void commands() {
        new AdminGuiCommand(this);
        new PlayerInventoryCommand(this);
        new ToggleDupeAlertsCommand(this);
    }

    /**
     * Derives a version suffix from the server implementation's package name and loads
     * me.zenrorel.nms.ItemListener_<suffix> reflectively, passing this plugin to its constructor.
     */
    private boolean nmsListener() {
        try {
            // Drops a fixed-length prefix of the package name, keeps the text before the first R
            // and removes its last character, so a remainder of 1_8_R3 becomes 1_8.
            String serverVersion = getServer().getClass().getPackage().getName().substring(24);
            String fixedVersion = serverVersion.split("R")[0];
            fixedVersion = fixedVersion.substring(0, fixedVersion.length() - 1);
            nmsAccess = (NMSAccess) Class.forName("me.zenrorel.nms.ItemListener_" + fixedVersion).getDeclaredConstructor(ItemsCore.class).newInstance(this);
        } catch (Exception ignore) {
            return false;
        }
        return true;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent e) {
        // A first join creates the record with dupe alerts on; later joins reuse it from the
        // static PlayerData list.
        if (PlayerData.getByUUID(e.getPlayer().getUniqueId().toString()) == null) {
            new PlayerData(e.getPlayer(), true);
        }

        // A joining player is always made visible in their own record.
        if (PlayerData.getByUUID(e.getPlayer().getUniqueId().toString()).isHidden()) {
            PlayerData.getByUUID(e.getPlayer().getUniqueId().toString()).setHidden(false);
        }
        // Players flagged hidden are hidden again from every other online player, including the
        // one who just joined and who would otherwise see them; a player is never hidden from
        // themselves.
        for (Player p : Bukkit.getOnlinePlayers()) {
            if (PlayerData.getByUUID(p.getUniqueId().toString()) != null)
                if (PlayerData.getByUUID(p.getUniqueId().toString()).isHidden()) {
                    for (Player p2 : Bukkit.getOnlinePlayers()) {
                        if (p != p2) {
                            p2.hidePlayer(p);
                        }
                    }
                }
        }

        // The update check runs only for operators, and only when update-message is true in the
        // config.
        if (!e.getPlayer().isOp()) return;
        if (!getConfig().getBoolean("update-message")) return;
        try {
            URL url = new URL(getConfig().getString("update-url"));
            URLConnection request = url.openConnection();
            request.connect();

            JsonParser jp = new JsonParser();
            // Expects a JSON object with a string version field; the comparison ignores case, so
            // 1.0a and 1.0A count as the same version.
            JsonElement root = jp.parse(new InputStreamReader((InputStream) request.getContent()));
            JsonObject rootobj = root.getAsJsonObject();
            if (!version.equalsIgnoreCase(rootobj.get("version").getAsString())) {
                e.getPlayer().sendMessage(Chat.color(Chat.prefix + " &aNew update is available - " + rootobj.get("version").getAsString()));
                e.getPlayer().sendMessage(Chat.color("&eCurrent version - " + version));
            }
        } catch (Exception ex) {
            // Any network or parse failure is rethrown unchecked out of the event handler.
            throw new RuntimeException(ex);
        }
    }

    /**
     * Static accessor; it returns null if called before onLoad.
     */
    public static ItemsCoreAPI getItemsCoreAPI() {
        return itemsCoreAPI;
    }

    public ActionCore getAction() {
        return action;
    }

    public Manager getManager() {
        return manager;
    }

    public NMSAccess getNmsAccess() {
        return nmsAccess;
    }

    public Economy getEcon() {
        return econ;
    }

    public Permission getPerms() {
        return perms;
    }

    public net.milkbowl.vault.chat.Chat getChat() {
        return chat;
    }

    public String getVersion() {
        return version;
    }

    public CustomConfig getGlobalVariables() {
        return globalVariables;
    }
}
