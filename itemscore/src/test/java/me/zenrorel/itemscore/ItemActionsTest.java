/*
 * Tests that item scripts run for each player action and for blocks mined at a set mining speed.
 * It runs first on one server, then once for each listed game version, where particle and sound
 * names differ. The say helper turns an action name and a script expression into one script line
 * that broadcasts the expression.
 */
package me.zenrorel.itemscore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInInventory;
import org.bukkit.craftbukkit.StandInItemMeta;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

// J8 item actions through the version's listener, J11 custom block breaking, and both on each of the nine versions
class ItemActionsTest {

    @TempDir
    Path dir;

    private static String say(String action, String text) {
        // For example, say("dropAction", "'drop'") yields item.dropAction =
        // core.createRunnable("core.broadcastMessage('drop')");.
        return "item." + action + " = core.createRunnable(\"core.broadcastMessage(" + text + ")\");";
    }

    @Test
    void eachActionOfTheHeldItemRuns() throws Exception {
        TestServer.item(dir, "sword", "DIAMOND_SWORD", "BOTH", say("leftAction", "'left ' + player.getName()"), say("leftSAction", "'left sneaking'"),
                say("rightAction", "'right'"), say("rightSAction", "'right sneaking'"), say("shiftAction", "'sneak'"), say("dropAction", "'drop'"),
                say("swapAction", "'swap'"), say("damageEvent", "'hit ' + attacker.getName() + ' ' + victim.getName() + ' ' + cause + ' ' + damage"));
        TestServer.item(dir, "gem", "DIAMOND", "BOTH", say("pickupAction", "'pickup ' + player.getName()"));
        TestServer.item(dir, "helmet", "IRON_HELMET", "BOTH", say("shiftAction", "'helmet sneak'"));
        TestServer.item(dir, "bow", "BOW", "BOTH", say("shootAction", "'shoot ' + shooter.getName()"), say("arrowLandAction", "'landed at ' + landLocation"));
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op", "join Alex");
            test.give("Steve", "sword");
            // Each step triggers one action. First come left in air, right on a block, sneak on,
            // and left on a block and right in air while sneaking. Then, after sneaking stops,
            // come drop, hit and swap.
            test.run("click Steve left air", "click Steve right block", "sneak Steve on", "click Steve left block", "click Steve right air", "sneak Steve off",
                    "drop Steve", "hit Steve Alex", "swap Steve");
            List<String> said = test.received("Alex");
            // The hit line shows that the damage script gets the attacker, victim, cause and
            // damage, here 7.
            assertEquals(List.of("left Steve", "right", "sneak", "left sneaking", "right sneaking", "drop", "hit Steve Alex ENTITY_ATTACK 7", "swap"), said);
            // The swap step is expected to move the sword to the off hand.
            assertEquals(Material.DIAMOND_SWORD, test.player("Steve").getInventory().getItem(StandInInventory.OFF_HAND).getType());
            test.give("Steve", "gem");
            test.run("drop Steve", "pickup Steve");
            test.give("Steve", "helmet");
            test.run("wear Steve", "sneak Steve on");
            test.give("Steve", "bow");
            test.run("shoot Steve", "tick");
            // said is the list read before the later steps, yet it must now hold their lines too,
            // so received returns a list that keeps growing. The first 8 lines are skipped.
            assertEquals(List.of("pickup Steve", "helmet sneak", "shoot Steve", "landed at (0.5, 64.9, 0.5)"), said.subList(8, said.size()));
        }
    }

    @Test
    void needBlockDecidesBetweenAirAndBlockClicks() throws Exception {
        // YES fires only on block clicks and NO only on air clicks. Of the four clicks, each item
        // is therefore expected to broadcast exactly once.
        TestServer.item(dir, "yes", "STICK", "YES", say("rightAction", "'yes'"));
        TestServer.item(dir, "no", "STICK", "NO", say("rightAction", "'no'"));
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op");
            test.give("Steve", "yes");
            test.run("click Steve right air", "click Steve right block");
            test.give("Steve", "no");
            test.run("click Steve right block", "click Steve right air");
            // Lines starting with opened are left out of the comparison.
            assertEquals(List.of("yes", "no"), test.received("Steve").stream().filter(line -> !line.startsWith("opened")).toList());
        }
    }

    @Test
    void miningSpeedBreaksOnlyWhatTheToolCanBreak() throws Exception {
        TestServer.item(dir, "drill", "DIAMOND_PICKAXE", "BOTH", "item.setMiningSpeed(5);");
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op");
            test.give("Steve", "drill");
            // Bedrock and dirt are expected to stay put even after 20 mining steps with the drill.
            for (String untouched : new String[]{"BEDROCK", "DIRT"}) {
                test.run("setblock 0 64 0 " + untouched, "mine Steve 20");
                assertEquals(Material.valueOf(untouched), test.server.getWorld().getType(0, 64, 0));
            }
            // At speed 5, obsidian is expected to hold through 9 steps and break on the 10th.
            // Stone is expected to hold through 6 and break on the 7th.
            test.run("setblock 0 64 0 OBSIDIAN", "mine Steve 9");
            assertEquals(Material.OBSIDIAN, test.server.getWorld().getType(0, 64, 0));
            test.run("mine Steve 1");
            assertEquals(Material.AIR, test.server.getWorld().getType(0, 64, 0));
            test.run("setblock 0 64 0 STONE", "mine Steve 6");
            assertEquals(Material.STONE, test.server.getWorld().getType(0, 64, 0));
            test.run("mine Steve 1");
            assertEquals(Material.AIR, test.server.getWorld().getType(0, 64, 0));
        }
    }

    @ParameterizedTest
    @ValueSource(strings = {"1.8", "1.9", "1.10", "1.11", "1.12", "1.13", "1.14", "1.15", "1.16"})
    void anItemWorksOnEachVersion(String version) throws Exception {
        // substring(2) drops the leading "1.", so 1.8 gives 8 and 1.16 gives 16.
        int minor = Integer.parseInt(version.substring(2));
        // Up to 12 the particle names are upper-case. Version 13 uses lower-case flame, and from
        // 14 on landing_lava takes its place.
        String[] particles = minor <= 12 ? new String[]{"FLAME", "HEART"} : minor == 13 ? new String[]{"damage_indicator", "flame"}
                : new String[]{"damage_indicator", "landing_lava"};
        // The right action sends two particles valid for the version plus one named nope, which
        // must never produce a null particle packet.
        TestServer.item(dir, "drill", "DIAMOND_PICKAXE", "BOTH", "item.setMiningSpeed(5);", say("arrowLandAction", "'landed'"),
                "item.rightAction = core.createRunnable(\"core.createParticle(player.getLocation(), '" + particles[0] + "', 2, 3, 1);"
                        + " core.createParticle(player.getLocation(), '" + particles[1] + "', 2, 3, 1); core.createParticle(player.getLocation(), 'nope', 2, 3, 1)\");");
        TestServer.item(dir, "helmet", "IRON_HELMET", "BOTH", say("shiftAction", "'helmet sneak'"));
        try (TestServer test = new TestServer(dir, version, false)) {
            test.run("join Steve op");
            test.give("Steve", "drill");
            // Seven mining steps match the seven that stone needed at speed 5 in the earlier test.
            test.run("click Steve right air", "tick 3", "setblock 0 64 0 STONE", "mine Steve 7", "shoot Steve", "tick");
            List<String> received = test.received("Steve");
            for (String particle : particles) {
                // speed 2 and 3 particles, for 1 tick
                assertEquals(3, received.stream().filter(("packet particle " + particle + " at (0.5, 65.0, 0.5) speed 2.0 count 1")::equals).count(), particle);
            }
            assertFalse(received.stream().anyMatch(line -> line.contains("particle null")));
            // The break is expected to send stage 9 of the animation and a sound named DIG_STONE
            // on 1.8 and BLOCK_STONE_BREAK on later versions.
            assertTrue(received.contains("packet block break animation stage 9 at 0 64 0"));
            assertTrue(received.contains("sound " + (minor == 8 ? "DIG_STONE" : "BLOCK_STONE_BREAK") + " at (0.0, 64.0, 0.0)"));
            assertEquals(Material.AIR, test.server.getWorld().getType(0, 64, 0));
            assertTrue(received.contains("landed"));
            // boots left from an item whose file was removed don't stop the helmet's sneak action
            test.give("Steve", "helmet");
            test.run("wear Steve");
            ItemStack boots = new ItemStack(Material.IRON_BOOTS);
            StandInItemMeta meta = (StandInItemMeta) boots.getItemMeta();
            meta.getTags().put("icName", "removed");
            boots.setItemMeta(meta);
            // Setting the boots straight into the slot skips give, so no item file backs them.
            test.player("Steve").getInventory().setItem(StandInInventory.BOOTS, boots);
            test.run("sneak Steve on");
            assertTrue(received.contains("helmet sneak"));
            // the unknown particle is an error once on 1.8-1.13 and nothing from 1.14 on
            List<String> errors = test.server.getLog().stream().filter(line -> line.contains("Exception")).toList();
            assertEquals(minor <= 13 ? 1 : 0, errors.size(), errors.toString());
            assertTrue(errors.stream().allMatch(line -> line.contains("nope")));
        }
    }
}
