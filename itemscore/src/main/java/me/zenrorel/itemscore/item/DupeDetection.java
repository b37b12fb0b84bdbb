/*
 * Runs a repeating scan every 20 ticks from construction. The scan collects the item id of every
 * stack in online players' inventories and treats a repeated id as a duplicate. Depending on
 * config, the duplicate is deleted or the owner's inventory is wiped. Otherwise an alert with a
 * clickable inventory link goes to one staff player who has opted in through PlayerData.
 */
package me.zenrorel.itemscore.item;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.data.PlayerData;
import me.zenrorel.itemscore.utils.Chat;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;

public class DupeDetection {

    private ItemsCore itemsCore;
    private BukkitRunnable runnable;

    public DupeDetection(ItemsCore itemsCore) {
        this.itemsCore = itemsCore;
        runnable = new BukkitRunnable() {
            @Override
            public void run() {
                // Rebuilt on each run and shared across all players, so the same id in two
                // different inventories also counts as a duplicate; the first stack seen keeps its
                // id.
                List<String> ids = new ArrayList<>();
                for (Player player : Bukkit.getOnlinePlayers()) {
                    // Players with itemscore.avoiddupe are neither scanned nor add ids.
                    if (player.hasPermission("itemscore.avoiddupe")) continue;
                    for (ItemStack stack : player.getInventory().getContents()) {
                        String id = itemsCore.getNmsAccess().getId(stack);
                        if (id == null) continue;
                        if (!ids.contains(id)) {
                            ids.add(id);
                        } else {
                            boolean handled = false;
                            if (itemsCore.getConfig().getBoolean("auto-delete-duped-items")) {
                                handled = true;
                                // Inventory.remove(ItemStack) removes every stack equal to this
                                // one, so the first copy can go too if it sits in the same
                                // inventory.
                                player.getInventory().remove(stack);
                            }
                            if (itemsCore.getConfig().getBoolean("wipe-duper-inventory")) {
                                handled = true;
                                player.getInventory().clear();
                            }
                            // After either action the whole run ends, so later players and stacks
                            // wait for the next run.
                            if (handled) return;
                            // only the first online player is considered for the alert; then this inventory scan stops
                            Iterator<? extends Player> iterator = Bukkit.getOnlinePlayers().iterator();
                            if (iterator.hasNext()) {
                                Player p = iterator.next();
                                if (p.hasPermission("itemscore.dupeflags")) {
                                    // If that player has no record or has alerts off, return ends
                                    // the whole run, not just this alert.
                                    if (PlayerData.getByUUID(p.getUniqueId().toString()) == null) return;
                                    if (!PlayerData.getByUUID(p.getUniqueId().toString()).isSendDupeAlerts()) return;
                                    p.sendMessage(Chat.color(itemsCore.getConfig().getString("prefix") + " &e&m*-*&r " + "&eDuped item found - Player: &6" + player.getName() + " &eItem: " + stack.getItemMeta().getDisplayName()));
                                    TextComponent component = new TextComponent("[CLICK TO OPEN INVENTORY]");
                                    component.setColor(ChatColor.DARK_GREEN);
                                    // Clicking runs /playerinventory with the scanned player's
                                    // name, as the player who clicked.
                                    component.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/playerinventory " + player.getName()));
                                    p.spigot().sendMessage(component);
                                }
                                // Leaves this player's inventory; the scan continues with the next
                                // online player.
                                break;
                            }
                        }
                    }
                }
            }
        };
        start();
    }

    /**
     * The constructor already calls this, and a BukkitRunnable can be scheduled only once, so
     * another call throws IllegalStateException. The task runs on the main thread with no delay
     * and a 20-tick period.
     */
    public void start() {
        runnable.runTaskTimer(itemsCore, 0, 20);
    }
    /**
     * Cancels the timer; start cannot schedule it again afterwards.
     */
    public void stop() {
        runnable.cancel();
    }

    public ItemsCore getItemsCore() {
        return itemsCore;
    }

    public BukkitRunnable getRunnable() {
        return runnable;
    }
}
