/*
 * Loads item definitions from the YAML files in the plugin's items folder, lists them in a 54-slot
 * admin GUI where clicking an entry gives that item to the player, and writes new items and
 * recipes back to one YAML file per item. The constructor fixes the order: create the folder, fill
 * the item list with load, then build the GUI and lay the items out with setupGui. add appends an
 * item, saves it and lays the GUI out again. A missing config key or a failed file operation logs
 * a message and disables the plugin.
 */
package me.zenrorel.itemscore.managers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import lombok.Getter;
import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.config.CustomConfig;
import me.zenrorel.itemscore.item.Item;
import me.zenrorel.itemscore.item.recipe.RecipeGui;
import me.zenrorel.itemscore.item.stats.Stat;
import me.zenrorel.itemscore.utils.Chat;
import me.zenrorel.itemscore.utils.Gui;
import me.zenrorel.itemscore.utils.PlayerRunnable;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.SkullMeta;

@Getter
public class ItemManager extends Manager {

	CustomConfig config;
	private List<Item> items = new ArrayList<Item>();
	private Gui adminGui;
	private File folder;
	private ItemsCore itemsCore;

	public ItemManager(ItemsCore itemsCore) {
		this.itemsCore = itemsCore;
		// Items live in an "items" subfolder of the plugin data folder.
		this.folder = new File(itemsCore.getDataFolder() + "/items");

		if (!this.folder.exists()) {
			folder.mkdir();
		}

		// load must run before setupGui, because setupGui only lays out what is already in the
		// items list.
		this.load();
		this.adminGui = new Gui("Items", 54, itemsCore);
		this.adminGui.setBackGroundColor(7);

		this.setupGui();
	}

	public void load() {
		// listFiles returns null when the path is not a readable directory, which leaves the item
		// list empty.
		if (folder.listFiles() == null) {
			return;
		}

		// Every file in the folder is read as YAML, whatever its extension.
		for (File file : folder.listFiles()) {
			FileConfiguration c = YamlConfiguration.loadConfiguration(file);
			String name = c.getString("item.name");
			String fancyName = c.getString("item.fancyName");
			String id = c.getString("item.id");
			String material = c.getString("item.material");
			String needBlock = c.getString("item.needBlock");
			String code = c.getString("item.code");
			List<?> statList = c.getList("item.stats");
			List<String> lore = c.getStringList("item.lore");
			// The recipe is optional, unlike the keys checked below, so null is allowed here.
			List<ItemStack> recipe = (List<ItemStack>) c.getList("item.recipe");

			// One incomplete file disables the plugin and stops the loop, so later files are never
			// read; items loaded before it stay in the list.
			if (name == null || fancyName == null || id == null || material == null || needBlock == null || lore == null || code == null || statList == null) {
				Chat.log("&cInvalid configuration for file: " + file.getName());
				Bukkit.getServer().getPluginManager().disablePlugin(itemsCore);
				return;
			}

			List<Stat> stats = new ArrayList<Stat>();
			// Entries that did not deserialize to Stat are skipped without a message.
			for (Object o : statList) {
				if (o instanceof Stat) {
					stats.add((Stat) o);
				}
			}

			Item item = new Item(name, fancyName, id, material, needBlock, code, stats, lore.toArray(new String[lore.size()]));
			items.add(item);

			// An empty recipe is still stored on the item but not registered with RecipeGui.
			if (recipe != null) {
				item.setRecipe(recipe);
				if (!recipe.isEmpty()) {
					RecipeGui.addRecipe(item, recipe);
				}
			}

			// The plugin reference is set before run, which receives no other arguments.
			item.setItemsCore(itemsCore);
			item.run();
		}
	}

	public void setupGui() {
		// Slot 10 is the second column of the second row in a 9-wide grid, so the outer ring stays
		// free.
		int index = 10;

		for (Item item : this.items) {
			ItemStack stack = new ItemStack(Material.getMaterial(item.getMaterial()));

			// "N/A" marks an item with no skull owner.
			if (!item.getSkullOwner().equalsIgnoreCase("N/A")){
				// Servers whose Material enum has PLAYER_HEAD use that name; older ones use
				// SKULL_ITEM.
				boolean is1_13 = Arrays.stream(Material.values()).map(Enum::name).collect(Collectors.toList()).contains("PLAYER_HEAD");
				if (stack.getType().equals(Material.valueOf( is1_13 ? "PLAYER_HEAD" : "SKULL_ITEM"))) {
					SkullMeta meta = (SkullMeta) stack.getItemMeta();
					meta.setOwner(item.getSkullOwner());
					stack.setItemMeta(meta);
				}
			}

			this.adminGui.createGuiItem(stack, index, item.getFancyName(), new PlayerRunnable() {
				@Override
				public void run(Player player, int slot) {
					item.giveItem(player);
				}
			}, new PlayerRunnable() {
				@Override
				public void run(Player player, int slot) {
				}
			}, "&aClick to get");

			// skip the border slots of the inventory grid
			if (index == 16 || index == 25 || index == 34) {
				// At 16, 25 and 34 the index jumps past the right and left border, for example 16
				// + 2 + 1 = 19, the first inner slot of the next row.
				index += 2;
			}
			index++;
			// After slot 43 the index is 44, so at most 28 items (slots 10–16, 19–25, 28–34 and
			// 37–43) appear.
			if (index == 44) {
				break;
			}
		}
	}

	/**
	 * No duplicate check: an item whose name matches an existing one is listed twice and
	 * overwrites that item's file.
	 */
	public void add(Item item) {
		items.add(item);
		File file = new File(this.folder + "/" + item.getName() + ".yml");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception ignore) {
				Chat.log("&cUnexpected error. 001");
				Bukkit.getServer().getPluginManager().disablePlugin(itemsCore);
			}
		}

		// Loading the existing file keeps any keys that are not set below.
		FileConfiguration c = YamlConfiguration.loadConfiguration(file);
		c.set("item.name", item.getName());
		c.set("item.fancyName", item.getFancyName());
		c.set("item.id", item.getId());
		c.set("item.material", item.getMaterial());
		c.set("item.needBlock", item.getNeedBlock());
		c.set("item.code", item.getCode());
		c.set("item.stats", item.getStats());
		c.set("item.lore", item.getLore());
		c.set("item.recipe", item.getRecipe());

		try {
			c.save(file);
		} catch (Exception e) {
			Chat.log("&cUnexpected error. 002");
			Bukkit.getServer().getPluginManager().disablePlugin(itemsCore);
		}

		// Lays out the whole list again, starting from slot 10.
		this.setupGui();
	}

	public void openGui(Player player) {
		this.adminGui.openInventory(player);
	}

	/**
	 * Matches names case-insensitively and returns the first match, or null if none matches.
	 */
	public Item getByName(String name) {
		for (Item item : this.items) {
			if (item.getName().equalsIgnoreCase(name)) {
				return item;
			}
		}
		return null;
	}

	/**
	 * Only the recipe key is rewritten; the other keys in the file are kept because it is loaded
	 * first.
	 */
	public void setRecipe(Item item, List<ItemStack> recipe) {
		item.setRecipe(recipe);
		File file = new File(this.folder + "/" + item.getName() + ".yml");
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (Exception ignore) {
				Chat.log("&cUnexpected error. 003");
				Bukkit.getServer().getPluginManager().disablePlugin(itemsCore);
			}
		}

		FileConfiguration c = YamlConfiguration.loadConfiguration(file);
		c.set("item.recipe", recipe);

		try {
			c.save(file);
		} catch (IOException e) {
			Chat.log("&cUnexpected error. 004");
			Bukkit.getServer().getPluginManager().disablePlugin(itemsCore);
		}
	}

}
