// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.minecraft.server.EntityPlayer;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

// A player: what it receives (messages, clickable text, packets, sounds) is printed and kept
public class StandInPlayer extends StandInLiving implements Player {
    private final List<String> received = new ArrayList<>();
    private final Set<Player> hidden = new HashSet<>();
    private String name;
    private boolean op;
    private boolean sneaking;
    private StandInInventory inventory;
    private int heldSlot;
    private Inventory openInventory;
    private String clickCommand;

    void init(StandInServer server, StandInWorld world, String name, boolean op, Location spawn) {
        init(world, EntityType.PLAYER, spawn);
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.name = name;
        this.op = op;
        this.inventory = new StandInInventory(36, 41, name + "'s inventory");
    }

    public void receive(String line) {
        received.add(StandInItemMeta.strip(line));
        System.out.println("[to " + name + "] " + StandInItemMeta.strip(line));
    }

    public List<String> getReceived() {
        return received;
    }

    public String getClickCommand() {
        return clickCommand;
    }

    public EntityPlayer getHandle() {
        return new EntityPlayer(this);
    }

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public void setHeldSlot(int heldSlot) {
        this.heldSlot = heldSlot;
    }

    public int getHeldSlot() {
        return heldSlot;
    }

    public Inventory getOpenInventory() {
        return openInventory;
    }

    public void closeInventory() {
        Inventory closed = openInventory;
        if (closed != null) {
            openInventory = null;
            world.getServer().callEvent(new InventoryCloseEvent(this, closed));
        }
    }

    public boolean canSee(Player player) {
        return !hidden.contains(player);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isSneaking() {
        return sneaking;
    }

    @Override
    public void sendMessage(String message) {
        receive(message);
    }

    @Override
    public boolean hasPermission(String node) {
        return world.getServer().getPluginManager().hasPermission(this, node);
    }

    @Override
    public PlayerInventory getInventory() {
        return inventory;
    }

    @Override
    public ItemStack getItemInHand() {
        return inventory.getItem(heldSlot);
    }

    @Override
    public void openInventory(Inventory inventory) {
        // Fires no InventoryOpenEvent, which on a real server comes first and can cancel the
        // opening.
        closeInventory();
        openInventory = inventory;
        receive("opened inventory '" + ((StandInInventory) inventory).getTitle() + "'");
    }

    @Override
    public void hidePlayer(Player player) {
        if (player != this && hidden.add(player)) {
            receive("can no longer see " + player.getName());
        }
    }

    @Override
    public void showPlayer(Player player) {
        if (hidden.remove(player)) {
            receive("can see " + player.getName() + " again");
        }
    }

    @Override
    public Spigot spigot() {
        return new Spigot() {
            @Override
            public void sendMessage(BaseComponent component) {
                String command = component.getClickEvent() == null ? null : component.getClickEvent().getValue();
                if (command != null) {
                    clickCommand = command;
                }
                receive(component.toPlainText() + (command == null ? "" : " (click runs " + command + ")"));
            }
        };
    }

    @Override
    public String toString() {
        return name;
    }
}
