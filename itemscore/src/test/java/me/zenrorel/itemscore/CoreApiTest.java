/*
 * Tests the script API that item scripts reach as core, and the loading of external hook jars.
 * Each script runs from an item click on a test server, and the tests check messages, logs, world
 * state, and whether the plugin stays enabled. The staff helper wraps script lines in one function
 * so that many statements run from a single action.
 */
package me.zenrorel.itemscore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.tools.ToolProvider;

import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInItemMeta;
import org.bukkit.craftbukkit.StandInLiving;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.bukkit.plugin.Plugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// J9 the core script API, J10 hooks
class CoreApiTest {

    @TempDir
    Path dir;

    // An item whose right click runs the given script lines as function act()
    private TestServer staff(boolean vault, String... script) throws Exception {
        // Three extra lines wrap the script: the function header, the closing brace, and the line
        // that binds the right action to act(). One script line therefore gives an array of 4.
        String[] code = new String[script.length + 3];
        code[0] = "function act() {";
        System.arraycopy(script, 0, code, 1, script.length);
        code[script.length + 1] = "}";
        code[script.length + 2] = "item.rightAction = core.createRunnable(\"act()\");";
        TestServer.item(dir, "staff", "STICK", "BOTH", code);
        // The third argument turns vault on or off, and the money test relies on it.
        TestServer test = new TestServer(dir, "1.16", vault);
        // Alex joins without op and only watches, so each broadcast can be read from his received
        // lines.
        test.run("join Steve op", "join Alex");
        test.give("Steve", "staff");
        return test;
    }

    @Test
    void actionsReachPlayersEntitiesAndTheWorld() throws Exception {
        try (TestServer test = staff(false,
                "var w = core.getWorld('world');",
                "core.teleport(player, 3, 65, 4); core.setRotation(player, 90, 10);",
                "var zombie = core.getEntityByUUID(w, core.summonEntity(w, 'ZOMBIE', 4, 65, 4));",
                "core.damage(zombie, 5); core.damage(core.getEntityById(w, zombie.getEntityId()), 1, player);",
                "core.broadcastMessage('players ' + core.onlinePlayers().size() + ' ' + core.getPlayerByName('Alex').getName()"
                        + " + ' ' + core.getPlayerByUUID(player.getUniqueId()).getName()"
                        + " + ' ' + core.getPlayerByUUID(player.getUniqueId().toString()).getName() + ' near ' + core.getNearbyEntities(player, 2, 2, 2).size());",
                "core.broadcastMessage(core.getBlockAt(w, 0, 64, 0).getType() + ' ' + core.getBlockAt(core.getLocation(w, 0, 0.5, 0)).getType()"
                        + " + ' ' + core.getMaterial('stone') + ' ' + core.getSound('BLOCK_STONE_BREAK') + ' ' + core.color('&aok').length + ' ' + (core.getCurrentTimeMs() > 0));",
                "core.createExplosion(core.getLocation(w, 4, 65, 4), 2);",
                "core.shootArrow(player); core.splashDamage(player, 3, 1.5, 1, 1);",
                "player.getInventory().addItem(core.playerHead('Notch')); player.getInventory().addItem(core.getItemStack(item));")) {
            test.run("click Steve right air");
            // Worked through: 2 players are online, Alex is found by name, Steve is found by UUID
            // and by its string, and 1 entity is near Steve at (3,65,4): the zombie one block
            // away. Next come GRASS at y 64, BEDROCK at y 0.5, and a length of 4 for
            // core.color('&aok').
            assertEquals(List.of("players 2 Alex Steve Steve near 1", "GRASS BEDROCK STONE BLOCK_STONE_BREAK 4 true"),
                    test.received("Alex").subList(0, 2));
            assertEquals(3.0, test.player("Steve").getLocation().getX());
            assertEquals(90, test.player("Steve").getLocation().getYaw());
            List<Entity> entities = test.server.getWorld().getEntities();
            StandInLiving zombie = (StandInLiving) entities.stream().filter(e -> e.toString().startsWith("ZOMBIE")).findFirst().get();
            // The expected health of 9 is 20 less the two direct damage calls, 5 and 1, and two
            // further losses of 2 and 3 while the script runs. Steve is expected to lose 2 and
            // Alex nothing.
            assertEquals(20 - 5 - 1 - 2 - 3, zombie.getHealth());
            assertEquals(20 - 2, test.player("Steve").getHealth());
            assertEquals(20, test.player("Alex").getHealth());
            assertTrue(entities.stream().anyMatch(e -> e.toString().startsWith(EntityType.FIREBALL.name())));
            assertTrue(entities.stream().anyMatch(e -> e.toString().startsWith(EntityType.ARROW.name())));
            // Slot 0 holds the staff, so the head added first lands in slot 1 and the item copy in
            // slot 2.
            ItemStack head = test.player("Steve").getInventory().getItem(1);
            assertEquals(Material.SKULL_ITEM, head.getType());
            assertEquals(3, head.getDurability());
            assertTrue(head.getItemMeta().toString().contains("owner=Notch"));
            assertEquals("staff", ((StandInItemMeta) test.player("Steve").getInventory().getItem(2).getItemMeta()).getTags().get("icName"));
        }
    }

    @Test
    void cancelEventCancelsWhatThePlayerDid() throws Exception {
        // The boots' sneak action cancels the sneak event, so Steve is expected to stay not
        // sneaking.
        TestServer.item(dir, "boots", "IRON_BOOTS", "BOTH", "item.shiftAction = core.createRunnable(\"core.cancelEvent(event)\");");
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op");
            test.give("Steve", "boots");
            test.run("wear Steve", "sneak Steve on");
            assertFalse(test.player("Steve").isSneaking());
        }
    }

    @Test
    void moneyGoesThroughVaultAndIsRefusedWithoutIt() throws Exception {
        // With vault, deposit 10 and withdraw 4 succeed, withdraw 100 fails against a balance of
        // 6, and then 6 is printed. Without vault every call is refused, the balance reads 0, and
        // a missing-vault line is logged.
        String[] script = {"core.broadcastMessage(core.deposit(player, 10) + ' ' + core.withdraw(player, 4) + ' ' + core.withdraw(player, 100)"
                + " + ' ' + core.balance(player));"};
        try (TestServer test = staff(true, script)) {
            test.run("click Steve right air");
            assertEquals("true true false 6", test.received("Alex").get(0));
        }
        try (TestServer test = staff(false, script)) {
            test.run("click Steve right air");
            assertEquals("false false false 0", test.received("Alex").get(0));
            assertTrue(test.logged("Missing vault plugin to execute \"core.withdraw(Player, double)\""));
        }
    }

    @Test
    void globalVariablesLastAcrossRestartsAndAMissingOneIsNA() throws Exception {
        String[] script = {"core.broadcastMessage('kills ' + core.getGlobalVariable('kills')); core.setGlobalVariable('kills', 3);"};
        // Both servers share dir, so the 3 set on the first server must be read back on the
        // second. The first read finds nothing, prints N/A and logs a notice.
        try (TestServer test = staff(false, script)) {
            test.run("click Steve right air");
            assertEquals("kills N/A", test.received("Alex").get(0));
            assertTrue(test.logged("Variable not found: 'kills'"));
        }
        try (TestServer test = staff(false, script)) {
            test.run("click Steve right air");
            assertEquals("kills 3", test.received("Alex").get(0));
        }
    }

    @Test
    void hidingForSomeTicksShowsThePlayerAgain() throws Exception {
        // Steve is hidden for 20 ticks, so Alex can't see him right after the click but can again
        // after tick 20.
        try (TestServer test = staff(false, "core.hidePlayer(player, 20);")) {
            test.run("click Steve right air");
            assertFalse(test.player("Alex").canSee(test.player("Steve")));
            test.run("tick 20");
            assertTrue(test.player("Alex").canSee(test.player("Steve")));
        }
    }

    @Test
    void anUnknownClassDisablesThePlugin() throws Exception {
        // A class name that can't be found is expected both to log an error and to disable the
        // whole plugin.
        try (TestServer test = staff(false, "core.getClassByName('no.such.Type');")) {
            test.run("click Steve right air");
            assertTrue(test.logged("Class with the name 'no.such.Type' cannot be found."));
            assertFalse(((Plugin) test.plugin()).isEnabled());
        }
    }

    @Test
    void aHookJarIsLoadedAndItsMethodsRun() throws Exception {
        // Builds a hook jar at runtime: Greeter is compiled with the system compiler against the
        // test classpath, and its class is written into greeter.jar under plugins/ItemsCore/hooks.
        Path source = Files.createDirectories(dir.resolve("src/demo")).resolve("Greeter.java");
        Files.writeString(source, "package demo; public class Greeter { public void greet(String name) { org.bukkit.Bukkit.broadcastMessage(\"hello \" + name); } }");
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", System.getProperty("java.class.path"), "-d", dir.resolve("out").toString(), source.toString());
        Path jar = Files.createDirectories(dir.resolve("plugins/ItemsCore/hooks")).resolve("greeter.jar");
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream zip = new JarOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("demo/Greeter.class"));
            Files.copy(dir.resolve("out/demo/Greeter.class"), zip);
        }
        // A left click registers the hook as greeter and a right click calls greet. A sneaking
        // right click calls shout, which Greeter lacks, and a drop points a hook at a jar that
        // doesn't exist.
        TestServer.item(dir, "hook", "STICK", "BOTH", "item.leftAction = core.createRunnable(\"core.setHook('greeter', 'greeter.jar', 'demo', 'Greeter')\");",
                "item.rightAction = core.createRunnable(\"greeter.runMethod('greet', [java.lang.String.class], player.getName())\");",
                "item.rightSAction = core.createRunnable(\"greeter.runMethod('shout', [java.lang.String.class], player.getName())\");",
                "item.dropAction = core.createRunnable(\"core.setHook('other', 'nothere.jar', 'demo', 'Greeter')\");");
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op");
            test.give("Steve", "hook");
            // The left click has to set the hook before the right click can call through it.
            test.run("click Steve left air", "click Steve right air");
            assertTrue(test.received("Steve").contains("hello Steve"));
            test.run("sneak Steve on", "click Steve right air");
            assertTrue(test.logged("Error when trying to run method:"));
            assertFalse(((Plugin) test.plugin()).isEnabled());
        }
        // A fresh server is needed for the drop case, since the plugin on the first server is
        // disabled after the shout error.
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op");
            test.give("Steve", "hook");
            test.run("drop Steve");
            assertTrue(test.logged("The jar file 'nothere.jar' cannot be found when trying to set an hook"));
            assertFalse(((Plugin) test.plugin()).isEnabled());
        }
    }
}
