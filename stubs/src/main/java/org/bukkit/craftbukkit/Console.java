// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.util.Arrays;

import net.minecraft.server.Materials;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.entity.Arrow;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockDamageEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAnimationEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerPickupItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.event.player.PlayerToggleSneakEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.block.Block;

// What the admin types and what players do in game, one line each (see README.md for the list)
public class Console {
    private final StandInServer server;

    public Console(StandInServer server) {
        this.server = server;
    }

    // Returns false on stop
    public boolean run(String line) {
        String[] a = line.trim().split("\\s+");
        try {
            if (line.trim().startsWith("/")) {
                server.dispatchCommand(server.getConsoleSender(), line.trim().substring(1));
                return true;
            }
            switch (a[0]) {
                case "stop":
                    return false;
                case "tick":
                    server.tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
                    break;
                case "join":
                    server.join(a[1], a.length > 2 && a[2].equals("op"));
                    break;
                case "setblock":
                    server.getWorld().setType(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]), Material.valueOf(a[4].toUpperCase()));
                    break;
                case "recipes":
                    server.getRecipes().forEach(recipe -> server.log("recipe " + recipe));
                    break;
                case "":
                    break;
                default:
                    return act(a, player(a));
            }
        } catch (RuntimeException e) {
            server.log("Cannot do '" + line + "': " + e);
        }
        return true;
    }

    private StandInPlayer player(String[] a) {
        StandInPlayer player = a.length > 1 ? (StandInPlayer) server.getPlayer(a[1]) : null;
        if (player == null) {
            throw new IllegalArgumentException(a.length > 1 ? "no player " + a[1] + " is online" : "name a player");
        }
        return player;
    }

    private boolean act(String[] a, StandInPlayer player) {
        ItemStack hand = player.getItemInHand();
        switch (a[0]) {
            case "quit":
                server.quit(player);
                break;
            case "cmd":
                server.dispatchCommand(player, String.join(" ", Arrays.copyOfRange(a, 2, a.length)).replaceFirst("^/", ""));
                break;
            case "chatclick":
                server.dispatchCommand(player, player.getClickCommand().substring(1));
                break;
            case "give":
                player.getInventory().addItem(new ItemStack(Material.valueOf(a[2].toUpperCase()), a.length > 3 ? Integer.parseInt(a[3]) : 1, (short) 0));
                break;
            case "copy":
                player.getInventory().addItem(hand.clone());
                break;
            case "hold":
                player.setHeldSlot(Integer.parseInt(a[2]));
                break;
            case "wear":
                wear(player, hand);
                break;
            case "tp":
                player.teleport(new Location(player.getWorld(), Double.parseDouble(a[2]), Double.parseDouble(a[3]), Double.parseDouble(a[4]),
                        a.length > 5 ? Float.parseFloat(a[5]) : 0, a.length > 6 ? Float.parseFloat(a[6]) : 0));
                break;
            case "click":
                server.callEvent(new PlayerInteractEvent(player, Action.valueOf(a[2].toUpperCase() + "_CLICK_" + a[3].toUpperCase()), hand));
                break;
            case "sneak":
                boolean on = a.length < 3 || !a[2].equals("off");
                if (!server.callEvent(new PlayerToggleSneakEvent(player, on)).isCancelled()) {
                    player.setSneaking(on);
                }
                break;
            case "drop":
                drop(player, hand);
                break;
            case "swap":
                swap(player, hand);
                break;
            case "shoot":
                player.launchProjectile(Arrow.class);
                break;
            case "hit":
                hit(player, a[2], hand);
                break;
            case "pickup":
                pickup(player);
                break;
            case "mine":
                mine(player, a.length > 2 ? Integer.parseInt(a[2]) : 1, hand);
                break;
            case "invclick":
            case "invput":
                inventoryClick(player, a);
                break;
            case "invclose":
                player.closeInventory();
                break;
            case "inv":
            case "view":
                list(a[0].equals("inv") ? player.getInventory() : player.getOpenInventory());
                break;
            default:
                server.log("Unknown console command '" + a[0] + "' (see README.md)");
        }
        return true;
    }

    private void wear(StandInPlayer player, ItemStack hand) {
        String type = hand.getType().name();
        int slot = type.endsWith("_BOOTS") ? 0 : type.endsWith("_LEGGINGS") ? 1 : type.endsWith("_CHESTPLATE") ? 2 : 3;
        player.getInventory().setItem(StandInInventory.BOOTS + slot, hand);
        player.getInventory().setItem(player.getHeldSlot(), null);
    }

    /**
     * Drops the whole held stack, as Ctrl+Q does in the game, where a plain drop key throws one
     * item.
     */
    private void drop(StandInPlayer player, ItemStack hand) {
        StandInDroppedItem drop = new StandInDroppedItem(hand);
        drop.init(server.getWorld(), org.bukkit.entity.EntityType.DROPPED_ITEM, player.getLocation());
        if (server.callEvent(new PlayerDropItemEvent(player, drop)).isCancelled()) {
            server.log("[world] " + player.getName() + " keeps " + hand);
            return;
        }
        player.getInventory().setItem(player.getHeldSlot(), null);
        server.getWorld().addEntity(drop);
        server.log("[world] " + player.getName() + " dropped " + drop);
    }

    private void swap(StandInPlayer player, ItemStack hand) {
        if (server.isLegacy()) {
            throw new IllegalStateException("there is no off hand before 1.9");
        }
        ItemStack off = player.getInventory().getItem(StandInInventory.OFF_HAND);
        // Passes only the main-hand item and swaps the items read before the event, while Bukkit's
        // event carries both hands and applies changes listeners make to them.
        if (!server.callEvent(new PlayerSwapHandItemsEvent(player, hand)).isCancelled()) {
            player.getInventory().setItem(StandInInventory.OFF_HAND, hand);
            player.getInventory().setItem(player.getHeldSlot(), off);
        }
    }

    private void hit(StandInPlayer player, String target, ItemStack hand) {
        Entity victim = server.getPlayer(target);
        for (Entity entity : server.getWorld().getEntities()) {
            if (victim == null && String.valueOf(entity.getEntityId()).equals(target)) {
                victim = entity;
            }
        }
        double damage = Materials.attackDamage(hand == null ? null : hand.getType());
        if (!server.callEvent(new EntityDamageByEntityEvent(player, victim, DamageCause.ENTITY_ATTACK, damage)).isCancelled()
                && victim instanceof LivingEntity) {
            ((LivingEntity) victim).damage(damage);
        }
    }

    /**
     * Takes only the first dropped item within 5 blocks; the game picks items up on touch, within
     * about a block.
     */
    private void pickup(StandInPlayer player) {
        for (Entity entity : server.getWorld().getEntities()) {
            if (entity instanceof StandInDroppedItem && entity.getLocation().distance(player.getLocation()) <= 5) {
                StandInDroppedItem item = (StandInDroppedItem) entity;
                if (!server.callEvent(new PlayerPickupItemEvent(player, item)).isCancelled()) {
                    server.getWorld().removeEntity(item);
                    player.getInventory().addItem(item.getItemStack());
                    server.log("[world] " + player.getName() + " picked up " + item);
                }
                return;
            }
        }
        server.log("[world] nothing to pick up near " + player.getName());
    }

    // Left click on the block looked at, then arm swings
    private void mine(StandInPlayer player, int swings, ItemStack hand) {
        // Never breaks the block or fires BlockBreakEvent, which the game does once a block is dug
        // out; swings only raise PlayerAnimationEvent.
        Block block = player.getTargetBlock(null, 5);
        if (block.getType() == Material.AIR) {
            throw new IllegalStateException("no block in reach");
        }
        server.callEvent(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, hand));
        server.callEvent(new BlockDamageEvent(block, hand));
        for (int i = 0; i < swings; i++) {
            server.callEvent(new PlayerAnimationEvent(player));
        }
    }

    // invclick <player> <slot> [right] takes a slot's item, invput <player> <slot> <material> puts one in
    private void inventoryClick(StandInPlayer player, String[] a) {
        Inventory open = player.getOpenInventory();
        if (open == null) {
            throw new IllegalStateException(player.getName() + " has no inventory open");
        }
        int slot = Integer.parseInt(a[2]);
        boolean right = a[0].equals("invclick") && a.length > 3 && a[3].equals("right");
        if (server.callEvent(new InventoryClickEvent(player, open, slot, right)).isCancelled()) {
            return;
        }
        if (a[0].equals("invput")) {
            open.setItem(slot, new ItemStack(Material.valueOf(a[3].toUpperCase())));
        } else if (open.getItem(slot) != null) {
            player.getInventory().addItem(open.getItem(slot));
            open.setItem(slot, null);
        }
    }

    private void list(Inventory inventory) {
        if (inventory == null) {
            throw new IllegalStateException("no inventory open");
        }
        server.log("'" + ((StandInInventory) inventory).getTitle() + "':");
        ItemStack[] items = inventory.getContents();
        for (int slot = 0; slot < items.length; slot++) {
            if (items[slot] != null) {
                server.log("  " + slot + ": " + items[slot]);
            }
        }
    }
}
