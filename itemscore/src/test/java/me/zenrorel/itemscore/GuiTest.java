/*
 * Tests the admin item menu and the recipe editor on a test server. It checks the menu's layout
 * and background, what clicking an icon hands out, and where icons go once a row fills. It also
 * checks that a recipe laid out in the editor is registered, saved to the item's file, and loaded
 * again after a restart.
 */
package me.zenrorel.itemscore;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInInventory;
import org.bukkit.craftbukkit.StandInItemMeta;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// J3 the items GUI, J4 the recipe editor
class GuiTest {

    @TempDir
    Path dir;

    @Test
    void clickingAnIconGivesATaggedCopyAndTheIconStays() throws Exception {
        // There is only one item, so its icon is the first placed, at slot 10.
        TestServer.item(dir, "sword", "DIAMOND_SWORD", "BOTH", "");
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op", "cmd Steve /admingui");
            StandInInventory gui = (StandInInventory) test.player("Steve").getOpenInventory();
            assertEquals("Items", gui.getTitle());
            assertEquals(54, gui.getSize());
            assertEquals(Material.STAINED_GLASS_PANE, gui.getItem(0).getType());
            // Slot 0 lies on the border, so it holds a background pane rather than an icon.
            assertEquals(7, gui.getItem(0).getDurability());
            ItemStack icon = gui.getItem(10);
            // Two clicks on the same icon give two copies, while the icon itself stays in the
            // menu.
            test.run("invclick Steve 10", "invclick Steve 10");
            assertEquals(icon, gui.getItem(10));
            ItemStack first = test.player("Steve").getInventory().getItem(0);
            ItemStack second = test.player("Steve").getInventory().getItem(1);
            assertTrue(first.getItemMeta().getDisplayName().endsWith("sword"));
            assertEquals(List.of("\u00a7cPower: 5", "", "\u00a77the sword"), first.getItemMeta().getLore());
            Map<String, Object> tags = ((StandInItemMeta) first.getItemMeta()).getTags();
            assertEquals("sword", tags.get("icName"));
            // Each copy gets an icId that begins with the item name and a dash, and the two
            // copies' ids differ.
            assertTrue(tags.get("icId").toString().startsWith("sword-"));
            assertEquals(1, tags.get("Unbreakable"));
            assertNotEquals(tags.get("icId"), ((StandInItemMeta) second.getItemMeta()).getTags().get("icId"));
            // An empty slot 2 shows that exactly two copies were handed out.
            assertNull(test.player("Steve").getInventory().getItem(2));
        }
    }

    @Test
    void iconsSkipTheBorderSlots() throws Exception {
        // Eight items are one more than the seven slots 10 to 16 of the first inner row. The
        // eighth icon therefore skips the border slots 17 and 18 and lands at 19.
        for (int i = 1; i <= 8; i++) {
            TestServer.item(dir, "item" + i, "STICK", "NO", "");
        }
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op", "cmd Steve /admingui");
            StandInInventory gui = (StandInInventory) test.player("Steve").getOpenInventory();
            assertEquals(Material.STAINED_GLASS_PANE, gui.getItem(17).getType());
            assertEquals(Material.STAINED_GLASS_PANE, gui.getItem(18).getType());
            assertEquals(Material.STICK, gui.getItem(16).getType());
            assertEquals(Material.STICK, gui.getItem(19).getType());
        }
    }

    @Test
    void theRecipeEditorRegistersSavesAndReloadsTheRecipe() throws Exception {
        TestServer.item(dir, "sword", "DIAMOND_SWORD", "BOTH", "");
        // In a nine-wide grid, slots 10, 20 and 30 are row 1 column 1, row 2 column 2 and row 3
        // column 3. So the expected shape is a diagonal of STONE, DIAMOND and STICK.
        String expected = "[STONE, AIR, AIR] [AIR, DIAMOND, AIR] [AIR, AIR, STICK] -> DIAMOND_SWORD";
        try (TestServer test = new TestServer(dir)) {
            test.run("join Steve op", "cmd Steve /admingui recipe nothing");
            assertTrue(test.received("Steve").contains("Unknown item: nothing"));
            test.run("cmd Steve /admingui recipe sword");
            // Slot 25 of the editor holds the result, which is the item itself.
            assertEquals(Material.DIAMOND_SWORD, test.player("Steve").getOpenInventory().getItem(25).getType());
            Thread.sleep(2100);
            // Closing the editor registers the recipe and writes it to the item's file.
            test.run("invput Steve 10 STONE", "invput Steve 20 DIAMOND", "invput Steve 30 STICK", "invclose Steve");
            assertEquals(1, test.server.getRecipes().size());
            assertTrue(test.server.getRecipes().get(0).toString().startsWith(expected));
            assertTrue(Files.readString(dir.resolve("plugins/ItemsCore/items/sword.yml")).contains("recipe:"));
        }
        // A second server on the same dir must load the saved recipe back, and it must still be
        // the only recipe.
        try (TestServer test = new TestServer(dir)) {
            assertEquals(1, test.server.getRecipes().size());
            assertTrue(test.server.getRecipes().get(0).toString().startsWith(expected));
        }
    }
}
