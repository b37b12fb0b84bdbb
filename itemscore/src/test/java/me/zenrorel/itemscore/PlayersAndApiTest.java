/*
 * Drives ItemsCore through TestServer to check three behaviours. A player hidden by an item's code
 * stays hidden from players who join later, until that player quits and rejoins. Only operators
 * get an update notice, and only when the configured URL serves 2.0 rather than the running 1.0. A
 * separate plug-in jar that depends on ItemsCore can give existing items, write new item files and
 * see the Vault hooks through the plug-in's API.
 */
package me.zenrorel.itemscore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.sun.net.httpserver.HttpServer;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// J12 joining, J13 the update notice, J14 the public API for other plug-ins
class PlayersAndApiTest {

    /**
     * JUnit gives each test a fresh directory, so every server here starts with only the plugins
     * and data files that the test itself writes.
     */
    @TempDir
    Path dir;

    @Test
    void hiddenPlayersStayHiddenFromJoinersUntilTheyRejoin() throws Exception {
        // A right click with this item runs core.hidePlayer(player), which hides the clicker.
        TestServer.item(dir, "cloak", "STICK", "BOTH", "item.rightAction = core.createRunnable(\"core.hidePlayer(player)\");");
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op", "join Alex");
            test.give("Steve", "cloak");
            // Bob joins only after Steve is hidden, so the check below proves the hiding reaches
            // later joiners and not only players online at the click.
            test.run("click Steve right air", "join Bob");
            assertFalse(test.player("Alex").canSee(test.player("Steve")));
            assertFalse(test.player("Bob").canSee(test.player("Steve")));
            // Steve rejoins without clicking again, so the hiding does not outlive a quit.
            test.run("quit Steve", "join Steve op");
            assertTrue(test.player("Alex").canSee(test.player("Steve")));
            assertTrue(test.player("Bob").canSee(test.player("Steve")));
        }
    }

    @Test
    void opsAreToldOfANewerVersionAtTheUpdateUrl() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() when the update URL is written.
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
            // Both runs reuse the same directory and rewrite config.yml first. With 2.0 served,
            // the op Steve gets the two notice lines. With 1.0 served, the same as the running
            // version, he gets nothing.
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
            // Runs in finally so the HTTP server is shut down even when an assertion fails; 0
            // means no wait for open exchanges.
            http.stop(0);
        }
    }

    @Test
    void anotherPluginGivesAndAddsItemsThroughTheApi() throws Exception {
        TestServer.item(dir, "staff", "STICK", "BOTH", "");
        Path jar = dir.resolve("plugins/Aaa-companion.jar");
        Files.createDirectories(jar.getParent());
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(jar))) {
            zip.putNextEntry(new ZipEntry("plugin.yml"));
            // The descriptor makes ItemsCore a dependency of Companion and registers the companion
            // command used below.
            zip.write("name: Companion\nmain: demo.Companion\ndepend: [ItemsCore]\ncommands:\n  companion: {}\n".getBytes());
            zip.putNextEntry(new ZipEntry("demo/Companion.class"));
            // The class is copied from the test build output, so demo.Companion must be compiled
            // before this test runs.
            Files.copy(Paths.get("target/test-classes/demo/Companion.class"), zip);
        }
        // Passing true installs Vault, which is why the API replies below report vault, econ, chat
        // and perms as true.
        try (TestServer test = new TestServer(dir, "1.16", true)) {
            assertTrue(test.logged("[Companion] ItemsCore enabled: true"));
            // "give nothing" names no item file, so its reply reports item null. "add blade"
            // writes a new item file with IRON_SWORD as its material.
            test.run("join Ann op", "cmd Ann /companion give staff Ann", "cmd Ann /companion give nothing Ann", "cmd Ann /companion add blade");
            assertEquals(List.of("item staff, vault true, econ true, chat true, perms true", "item null, vault true, econ true, chat true, perms true"),
                    test.received("Ann"));
            // Slot 0 holds the staff from the first give command.
            assertEquals(Material.STICK, test.player("Ann").getInventory().getItem(0).getType());
            assertTrue(Files.readString(dir.resolve("plugins/ItemsCore/items/blade.yml")).contains("material: IRON_SWORD"));
            test.give("Ann", "blade");
        }
        // A second server on the same directory must reload blade.yml from disk, so the added item
        // survives a restart and still reacts to a right click.
        try (TestServer test = new TestServer(dir)) {
            test.run("join Ann op");
            test.give("Ann", "blade");
            test.run("click Ann right air");
            assertTrue(test.received("Ann").contains("Ann swings the blade"));
        }
    }
}
