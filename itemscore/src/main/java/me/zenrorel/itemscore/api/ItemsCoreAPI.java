/*
 * Public entry point that other code uses to look up configured items by name and give them to
 * players, delegating to the plugin's item manager. It also records whether Vault's economy was
 * found at load time, and a private resolver maps placeholder strings onto item stats.
 */
package me.zenrorel.itemscore.api;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.item.Item;
import me.zenrorel.itemscore.item.stats.Stat;
import me.zenrorel.itemscore.utils.Chat;

import org.bukkit.entity.Player;

public class ItemsCoreAPI {

    private ItemsCore itemsCore;
    private boolean usingVault;

    public ItemsCoreAPI(ItemsCore itemsCore, boolean usingVault) {
        this.itemsCore = itemsCore;
        this.usingVault = usingVault;
    }

    /**
     * The input must be non-empty and wrapped in percent signs. Every % is then stripped and the
     * rest split on dots: %itemstat.sword% gives [itemstat, sword] and returns the item's stats,
     * while %itemstat.sword.damage% gives three parts and returns that Stat. Parts after the third
     * are ignored. Unknown items or stats, and any other prefix, yield the string N/A, so callers
     * get either that string or a stat object.
     */
    private Object placeholder(String placeholder) { // resolves %itemstat.<item>% or %itemstat.<item>.<stat>%
        char start = placeholder.toCharArray()[0];
        char end = placeholder.toCharArray()[placeholder.toCharArray().length - 1];
        if (start != '%' || end != '%') {
            Chat.log("&cInvalid syntax while trying to access placeholder.");
            return "N/A";
        }
        String[] parts = placeholder.replaceAll("%", "").split("\\.");
        if (parts[0].equalsIgnoreCase("itemstat")) {
            if (parts.length < 2) {
                Chat.log("&cInvalid syntax while trying to access placeholder. (Expected at least 2 arguments while accessing itemstat)");
                return "N/A";
            } else if (parts.length == 2) {
                Item item = itemsCore.getManager().getItemManager().getByName(parts[1]);
                if (item == null) return "N/A";
                return item.getStats();
            } else {
                Item item = itemsCore.getManager().getItemManager().getByName(parts[1]);
                if (item == null) return "N/A";
                Stat stat = item.getStatByName(parts[2]);
                if (stat == null) return "N/A";
                return stat;
            }
        } else {
            Chat.log("&cInvalid syntax while trying to access placeholder. (Invalid placeholder name)");
            return "N/A";
        }

    }

    public Item getItemByName(String name) {
        return itemsCore.getManager().getItemManager().getByName(name);
    }

    public void giveItem(Player player, Item item) {
        // addItem returns the stacks that did not fit, and they are discarded here, so whatever
        // does not fit a full inventory is not given.
        player.getInventory().addItem(item.createItemStack());
    }

    public boolean isUsingVault() {
        return usingVault;
    }
}
