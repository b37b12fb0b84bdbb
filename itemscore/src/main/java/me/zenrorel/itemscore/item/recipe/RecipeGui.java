/*
 * Lets a player set an Item's crafting recipe through a chest GUI. openInventory clears the 3x3
 * grid, shows the result item in slot 25 and stores the item in currentItem. When that inventory
 * closes, onClose reads the nine grid slots, registers them as a shaped Bukkit recipe and passes
 * them to the item manager. Both calls share currentItem, so a close saves the recipe for the item
 * from the latest openInventory.
 */
package me.zenrorel.itemscore.item.recipe;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.item.Item;
import me.zenrorel.itemscore.utils.Gui;
import me.zenrorel.itemscore.utils.PlayerRunnable;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.ShapedRecipe;

public class RecipeGui extends Gui implements Listener {
    private Item currentItem;
    /**
     * Starts at construction time, so a close within two seconds of creating the GUI is ignored as
     * well.
     */
    private long lastClosed = System.currentTimeMillis();

    public RecipeGui(String title, int size, ItemsCore itemsCore) {
        super(title, size, itemsCore);
        setMove(true);
        // Registering this instance is what lets onClose receive close events.
        itemsCore.getServer().getPluginManager().registerEvents(this, itemsCore);
    }

    public void openInventory(Player player, Item item) {
        this.currentItem = item;
        setBackGroundColor(7);
        // Setting the nine grid slots to air clears any ingredients left from the previous item.
        ItemStack air = new ItemStack(Material.AIR);
        createGuiItem(air, 10);
        createGuiItem(air, 11);
        createGuiItem(air, 12);
        createGuiItem(air, 19);
        createGuiItem(air, 20);
        createGuiItem(air, 21);
        createGuiItem(air, 28);
        createGuiItem(air, 29);
        createGuiItem(air, 30);

        // The result is shown in slot 25 with an empty click action.
        createGuiItem(item.createItemStack(), 25, new PlayerRunnable() {
            @Override
            public void run(Player player, int slot) {

            }
        });
        openInventory(player);
    }

    @EventHandler
    public void onClose(InventoryCloseEvent e) {
        // Close events fire for every inventory, so only this GUI's inventory is handled.
        if (!e.getInventory().equals(getGui())) return;
        // lastClosed is updated only after a save, so a close less than two seconds after the last
        // save stores nothing; for example, closes at 0 ms and 1500 ms save only once.
        if (System.currentTimeMillis() - this.lastClosed < 2000) return;
        List<ItemStack> recipe = new ArrayList<>();
        recipe.add(getItem(10));
        recipe.add(getItem(11));
        recipe.add(getItem(12));
        recipe.add(getItem(19));
        recipe.add(getItem(20));
        recipe.add(getItem(21));
        recipe.add(getItem(28));
        recipe.add(getItem(29));
        recipe.add(getItem(30));

        // Index 0 to 8 of the list maps to grid characters 1 to 9, row by row.
        addRecipe(currentItem, recipe);
        getItemsCore().getManager().getItemManager().setRecipe(currentItem, recipe);
        this.lastClosed = System.currentTimeMillis();
    }

    // Registers the shaped recipe of the nine grid items (slots 10-12, 19-21, 28-30) that gives the item
    public static void addRecipe(Item currentItem, List<ItemStack> recipe) {
        ShapedRecipe shapedRecipe = new ShapedRecipe(currentItem.createItemStack());
        shapedRecipe.shape("123", "456", "789");
        shapedRecipe.setIngredient('1', recipe.get(0).getType());
        shapedRecipe.setIngredient('2', recipe.get(1).getType());
        shapedRecipe.setIngredient('3', recipe.get(2).getType());
        shapedRecipe.setIngredient('4', recipe.get(3).getType());
        shapedRecipe.setIngredient('5', recipe.get(4).getType());
        shapedRecipe.setIngredient('6', recipe.get(5).getType());
        shapedRecipe.setIngredient('7', recipe.get(6).getType());
        shapedRecipe.setIngredient('8', recipe.get(7).getType());
        shapedRecipe.setIngredient('9', recipe.get(8).getType());
        Bukkit.addRecipe(shapedRecipe);
    }

    public ItemStack getItem(int slot) {
        // An empty slot yields an air stack, so each of the nine entries is non-null.
        return getGui().getItem(slot) == null ? new ItemStack(Material.AIR) : getGui().getItem(slot);
    }

    public boolean isSimilar(ItemStack first, ItemStack second) {
        // Items match only when type, display name and lore are equal; if only one item has meta,
        // they never match.
        if (first.getItemMeta() == null && second.getItemMeta() == null) return first.getType().equals(second.getType());
        if (first.getItemMeta() != null && second.getItemMeta() == null) return false;
        if (first.getItemMeta() == null && second.getItemMeta() != null) return false;
        return Objects.equals(first.getItemMeta().getDisplayName(), second.getItemMeta().getDisplayName())
                && Objects.equals(first.getItemMeta().getLore(), second.getItemMeta().getLore())
                && first.getType().equals(second.getType());
    }
}
