/*
 * Tests the player-inventory command and dupe handling on a test server. A helper has Steve copy a
 * tracked sword while Alex, an op, watches. The tests check the alert and its clickable link,
 * turning alerts off and on, and the auto-delete and wipe settings.
 */
package me.zenrorel.itemscore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// J5 /playerinventory, J6 /toggledupealerts, J7 dupe detection
class CommandsTest {

    @TempDir
    Path dir;

    // Alex (op) joins first and watches; Steve takes a sword and copies it
    private TestServer dupe(String... config) throws Exception {
        // Each config line is written as-is into config.yml. With no lines, the test runs on the
        // plugin's defaults.
        TestServer.write(dir, "config.yml", config);
        TestServer.item(dir, "sword", "DIAMOND_SWORD", "BOTH", "");
        TestServer test = new TestServer(dir);
        // Steve gets DIRT before the sword, so DIRT sits in slot 0. This lets the later tests tell
        // a deleted dupe apart from a wiped inventory.
        test.run("join Alex op", "join Steve op", "give Steve DIRT");
        test.give("Steve", "sword");
        test.run("copy Steve");
        return test;
    }

    /**
     * Counts diamond sword stacks in Steve's inventory; after one copy the count is 2.
     */
    private long swords(TestServer test) {
        return Arrays.stream(test.player("Steve").getInventory().getContents()).filter(Objects::nonNull)
                .filter(stack -> stack.getType().name().equals("DIAMOND_SWORD")).count();
    }

    @Test
    void playerInventoryOpensTheNamedPlayersInventory() throws Exception {
        try (TestServer test = new TestServer(dir)) {
            // Bob joins without op, so his later /playerinventory Steve is expected to open
            // nothing.
            test.run("join Steve op", "join Bob", "cmd Steve /playerinventory Bob");
            assertSame(test.player("Bob").getInventory(), test.player("Steve").getOpenInventory());
            // A missing name and an unknown name each send the Unknown player line, so the count
            // is 2.
            test.run("cmd Steve /playerinventory", "cmd Steve /playerinventory Nobody");
            assertEquals(2, test.received("Steve").stream().filter(line -> line.contains("Unknown player")).count());
            test.run("cmd Bob /playerinventory Steve");
            assertNull(test.player("Bob").getOpenInventory());
        }
    }

    @Test
    void aDupeIsReportedToTheFirstPlayerWithAClickToTheInventory() throws Exception {
        try (TestServer test = dupe("auto-delete-duped-items: false")) {
            // The alert is only expected once 20 ticks have passed.
            test.run("tick 20");
            assertTrue(test.received("Alex").contains("[ItemsCore] *-* Duped item found - Player: Steve Item: sword"));
            assertTrue(test.received("Alex").contains("[CLICK TO OPEN INVENTORY] (click runs /playerinventory Steve)"));
            test.run("chatclick Alex");
            assertSame(test.player("Steve").getInventory(), test.player("Alex").getOpenInventory());
            // With auto-delete off, nothing is removed and both swords remain.
            assertEquals(2, swords(test));
        }
    }

    @Test
    void alertsCanBeToggledOffAndOn() throws Exception {
        try (TestServer test = dupe()) {
            // The first toggle turns alerts off for Alex, so 20 ticks pass without a report. The
            // second toggle turns them back on, and the report arrives.
            test.run("cmd Alex /toggledupealerts", "tick 20");
            assertTrue(test.received("Alex").contains("You have disabled dupe alerts"));
            assertFalse(test.received("Alex").stream().anyMatch(line -> line.contains("Duped item found")));
            test.run("cmd Alex /toggledupealerts", "tick 20");
            assertTrue(test.received("Alex").contains("You have enabled dupe alerts"));
            assertTrue(test.received("Alex").stream().anyMatch(line -> line.contains("Duped item found")));
        }
    }

    @Test
    void theDupeIsDeletedOrTheInventoryWipedWhenConfigured() throws Exception {
        try (TestServer test = dupe("auto-delete-duped-items: true")) {
            test.run("tick 20");
            // With auto-delete on, at least one sword goes, DIRT stays in slot 0, and Alex gets no
            // report.
            assertTrue(swords(test) < 2);
            assertEquals("DIRT", test.player("Steve").getInventory().getItem(0).getType().name());
            assertFalse(test.received("Alex").stream().anyMatch(line -> line.contains("Duped item found")));
        }
        try (TestServer test = dupe("wipe-duper-inventory: true")) {
            test.run("tick 20");
            // Wiping empties every slot, including the DIRT.
            assertTrue(Arrays.stream(test.player("Steve").getInventory().getContents()).allMatch(Objects::isNull));
        }
    }
}
