/*
 * Each instance packs target/classes into plugins/ItemsCore.jar under the test directory. It then
 * creates a server of the requested version, lets the caller adjust it and starts it on the
 * plugins folder. Tests drive players with console lines such as join, quit, cmd, click, invclick,
 * invclose and hold, then read what players received and what the server logged. The static write
 * and item methods prepare plug-in files before a server is built. After close, the same directory
 * can boot another server that sees the files left behind.
 */
package me.zenrorel.itemscore;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.craftbukkit.Console;
import org.bukkit.craftbukkit.StandInInventory;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.inventory.ItemStack;

// Boots the stand-in server in-process with plugins/ItemsCore.jar (made from target/classes) and acts through its console
final class TestServer implements AutoCloseable {
    final Path dir;
    final StandInServer server;
    /**
     * Every action a test takes goes through this console.
     */
    private final Console console;

    TestServer(Path dir, String version, boolean vault) throws Exception {
        this(dir, version, vault, server -> { });
    }

    // setUp acts on the new server before it loads the plug-ins
    TestServer(Path dir, String version, boolean vault, Consumer<StandInServer> setUp) throws Exception {
        this.dir = dir;
        // The jar is rebuilt and overwritten on each construction, so it always matches the
        // current compiled classes.
        Path jar = dir.resolve("plugins/ItemsCore.jar");
        Files.createDirectories(jar.getParent());
        try (OutputStream out = Files.newOutputStream(jar); ZipOutputStream zip = new ZipOutputStream(out); Stream<Path> files = Files.walk(Paths.get("target/classes"))) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Entry names are relative to target/classes with '/' separators, since zip
                // entries need '/' while Path.toString gives '\\' on Windows.
                zip.putNextEntry(new ZipEntry(Paths.get("target/classes").relativize(file).toString().replace('\\', '/')));
                Files.copy(file, zip);
            }
        }
        // The order matters: setUp must act before start loads the plug-ins, and the console is
        // made only once the server runs.
        server = StandInServer.create(version);
        setUp.accept(server);
        server.start(dir.resolve("plugins").toFile(), vault);
        console = new Console(server);
    }

    TestServer(Path dir) throws Exception {
        // Defaults to version 1.16 without Vault.
        this(dir, "1.16", false);
    }

    // plugins/ItemsCore/<file> with the given lines
    static void write(Path dir, String file, String... lines) throws IOException {
        Path path = dir.resolve("plugins/ItemsCore/" + file);
        Files.createDirectories(path.getParent());
        // Files.write replaces any existing file, so rewriting config.yml between runs takes
        // effect.
        Files.write(path, List.of(lines));
    }

    // An item file whose code (JavaScript lines) runs at load
    static void item(Path dir, String name, String material, String needBlock, String... code) throws IOException {
        // item(dir, "wand", "STICK", "NO", code) writes items/wand.yml with fancyName '&6wand', id
        // 'wand-', lore '&7the wand' and one stat, power 5. Each code line is indented four spaces
        // so the "code: |" block keeps them as one multi-line string.
        StringBuilder yaml = new StringBuilder("item:\n  name: " + name + "\n  fancyName: '&6" + name + "'\n  id: '" + name + "-'\n  material: "
                + material + "\n  needBlock: '" + needBlock + "'\n  lore:\n  - '&7the " + name + "'\n  stats:\n  - ==: me.zenrorel.itemscore.item.stats.Stat\n"
                + "    name: power\n    fancyName: '&cPower'\n    value: 5\n  code: |\n");
        for (String line : code) {
            yaml.append("    ").append(line).append('\n');
        }
        write(dir, "items/" + name + ".yml", yaml.toString());
    }

    void run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
    }

    StandInPlayer player(String name) {
        return (StandInPlayer) server.getPlayer(name);
    }

    List<String> received(String name) {
        return player(name).getReceived();
    }

    boolean logged(String text) {
        // Substring match against every log line, so a fragment such as "Error occurred" matches
        // wherever it appears.
        return server.getLog().stream().anyMatch(line -> line.contains(text));
    }

    // The player takes the item from the /admingui icon that bears its name and holds it
    ItemStack give(String player, String item) {
        // Scans the /admingui icons for a display name ending with the item name; String.valueOf
        // turns a missing name into "null" rather than throwing.
        run("cmd " + player + " /admingui");
        StandInInventory gui = (StandInInventory) player(player).getOpenInventory();
        for (int slot = 0; slot < gui.getSize(); slot++) {
            if (String.valueOf(gui.getItem(slot).getItemMeta().getDisplayName()).endsWith(item)) {
                run("invclick " + player + " " + slot, "invclose " + player);
                ItemStack[] contents = player(player).getInventory().getContents();
                // Checks the 36 main inventory slots and holds each match, so the last matching
                // slot ends up held.
                for (int held = 0; held < 36; held++) {
                    if (contents[held] != null && String.valueOf(contents[held].getItemMeta().getDisplayName()).endsWith(item)) {
                        run("hold " + player + " " + held);
                    }
                }
                return player(player).getItemInHand();
            }
        }
        // No matching icon fails the calling test.
        throw new AssertionError("no icon for " + item);
    }

    Object plugin() {
        return server.getPluginManager().getPlugin("ItemsCore");
    }

    @Override
    public void close() {
        // After this the plug-in reports disabled and the log shows "[ItemsCore] Disabling
        // plugin.", as StartStopTest checks.
        server.stop();
    }
}
