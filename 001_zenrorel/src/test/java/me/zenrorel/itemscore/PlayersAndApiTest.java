package me.zenrorel.itemscore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// J12 joining, J13 the update notice, J14 the public API for other plug-ins
class PlayersAndApiTest {

    @TempDir
    Path dir;

    @Test
    void hiddenPlayersStayHiddenFromJoinersUntilTheyRejoin() throws Exception {
        TestServer.item(dir, "cloak", "STICK", "BOTH", "item.rightAction = core.createRunnable(\"core.hidePlayer(player)\");");
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op", "join Alex");
            test.give("Steve", "cloak");
            test.run("click Steve right air", "join Bob");
            assertFalse(test.player("Alex").canSee(test.player("Steve")));
            assertFalse(test.player("Bob").canSee(test.player("Steve")));
            test.run("quit Steve", "join Steve op");
            assertTrue(test.player("Alex").canSee(test.player("Steve")));
            assertTrue(test.player("Bob").canSee(test.player("Steve")));
        }
    }

    @Test
    void opsAreToldOfANewerVersionAtTheUpdateUrl() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        for (String version : new String[]{"1.0", "2.0"}) {
            http.createContext("/" + version, exchange -> {
                byte[] body = ("{\"version\": \"" + version + "\"}").getBytes();
                exchange.getResponseHeaders().add("Content-Type", "text/plain");
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
        }
        http.start();
        try {
            for (String served : new String[]{"2.0", "1.0"}) {
                TestServer.write(dir, "config.yml", "update-message: true", "update-url: 'http://127.0.0.1:" + http.getAddress().getPort() + "/" + served + "'");
                try (TestServer test = new TestServer(dir)) {
                    test.run("join Steve op", "join Bob");
                    List<String> expected = served.equals("2.0") ? List.of("[ItemsCore] New update is available - 2.0", "Current version - 1.0") : List.of();
                    assertEquals(expected, test.received("Steve"));
                    assertEquals(List.of(), test.received("Bob"));
                }
            }
        } finally {
            http.stop(0);
        }
    }

    @Test
    void otherPluginsFindGiveAndAddItems() throws Exception {
        TestServer.item(dir, "sword", "DIAMOND_SWORD", "BOTH", "");
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op");
            Object api = TestServer.call(test.plugin().getClass(), "getItemsCoreAPI");
            Object sword = TestServer.call(api, "getItemByName", "SWORD");
            TestServer.call(api, "giveItem", test.player("Steve"), sword);
            ItemStack given = test.player("Steve").getInventory().getItem(0);
            assertTrue(given.getItemMeta().getDisplayName().endsWith("sword"));
            assertEquals(false, TestServer.call(api, "isUsingVault"));
            Object wand = sword.getClass().getConstructors()[0].newInstance("wand", "&dwand", "w", "STICK", "NO", "", new ArrayList<>(), new String[]{"&7new"});
            TestServer.call(wand, "setItemsCore", test.plugin());
            TestServer.call(TestServer.call(TestServer.call(test.plugin(), "getManager"), "getItemManager"), "add", wand);
            assertTrue(Files.exists(dir.resolve("plugins/ItemsCore/items/wand.yml")));
            assertTrue(test.give("Steve", "wand").getItemMeta().getDisplayName().endsWith("wand"));
        }
        try (TestServer test = new TestServer(dir)) {
            assertTrue(((Plugin) test.plugin()).isEnabled());
            test.run("join Steve op");
            assertTrue(test.give("Steve", "wand").getItemMeta().getDisplayName().endsWith("wand"));
        }
    }
}
