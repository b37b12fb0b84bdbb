/*
 * Checks the plug-in's start-up and shutdown. A normal boot enables it, runs an item file's code
 * at load and writes its config and globalVariables files. Vault with null chat and permission
 * registrations still loads. An unknown server version or an item file lacking a required key
 * leaves it disabled.
 */
package me.zenrorel.itemscore;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.milkbowl.vault.Vault;
import net.milkbowl.vault.chat.Chat;
import net.milkbowl.vault.permission.Permission;

import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// J1 start and stop, J2 item files and their code
class StartStopTest {

    @TempDir
    Path dir;

    @Test
    void startsEnabledWithItsFilesAndStopsDisabled() throws Exception {
        TestServer.item(dir, "wand", "STICK", "NO", "core.broadcastMessage('loaded ' + item.getName() + ' vault ' + api.isUsingVault());");
        // Not in try-with-resources because the test closes the server itself and then checks the
        // plug-in after shutdown.
        TestServer test = new TestServer(dir);
        Plugin plugin = (Plugin) test.plugin();
        assertTrue(plugin.isEnabled());
        // isUsingVault is false because TestServer(dir) starts without Vault.
        assertTrue(test.logged("loaded wand vault false"));
        assertTrue(Files.exists(dir.resolve("plugins/ItemsCore/config.yml")));
        assertTrue(Files.exists(dir.resolve("plugins/ItemsCore/globalVariables.yml")));
        test.close();
        assertFalse(plugin.isEnabled());
        assertTrue(test.logged("[ItemsCore] Disabling plugin."));
    }

    @Test
    void vaultWithAnEconomyButNoChatOrPermissionPluginLoads() throws Exception {
        TestServer.item(dir, "wand", "STICK", "NO", "core.broadcastMessage('loaded vault ' + api.isUsingVault());");
        // The setup runs before plug-ins load. After Vault's providers it registers null for Chat
        // and Permission. The test then requires no error in the log and the item code to report
        // Vault in use.
        TestServer test = new TestServer(dir, "1.16", false, server -> {
            Vault.install(server);
            server.getServicesManager().register(Chat.class, null);
            server.getServicesManager().register(Permission.class, null);
        });
        assertFalse(test.logged("Error occurred"));
        assertTrue(test.logged("loaded vault true"));
        assertTrue(((Plugin) test.plugin()).isEnabled());
    }

    @Test
    void aServerVersionWithoutListenerDisablesThePlugin() throws Exception {
        // This version selects the test's v1_7_R4 CraftServer, a server version ItemsCore has no
        // listener for.
        TestServer test = new TestServer(dir, "v1_7_R4", false);
        assertTrue(test.logged("Unsupported minecraft version - disabling plugin"));
        assertFalse(((Plugin) test.plugin()).isEnabled());
    }

    @Test
    void anItemFileMissingAKeyDisablesThePlugin() throws Exception {
        // Unlike TestServer.item, this file has no id, needBlock, lore, stats or code key.
        TestServer.write(dir, "items/broken.yml", "item:", "  name: broken", "  material: STICK");
        TestServer test = new TestServer(dir);
        assertTrue(test.logged("Invalid configuration for file: broken.yml"));
        assertFalse(((Plugin) test.plugin()).isEnabled());
        // Commands still reach the disabled plug-in, and the first reply says it is disabled.
        test.run("join Steve op", "cmd Steve /admingui");
        assertTrue(test.received("Steve").get(0).contains("plugin is disabled"));
    }
}
