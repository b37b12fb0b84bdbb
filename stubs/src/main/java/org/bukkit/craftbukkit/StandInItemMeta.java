// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.bukkit.inventory.meta.SkullMeta;

// Display name, lore, skull owner and the other NBT tags of an item
public class StandInItemMeta implements SkullMeta {
    private String displayName;
    private List<String> lore;
    private String owner;
    private Map<String, Object> tags = new LinkedHashMap<>();

    public static String strip(String text) {
        return text == null ? null : text.replaceAll("\u00A7.", "");
    }

    public StandInItemMeta copy() {
        StandInItemMeta copy = new StandInItemMeta();
        copy.displayName = displayName;
        copy.lore = lore == null ? null : new ArrayList<>(lore);
        copy.owner = owner;
        copy.tags = new LinkedHashMap<>(tags);
        return copy;
    }

    public Map<String, Object> getTags() {
        return tags;
    }

    public void setTags(Map<String, Object> tags) {
        this.tags = new LinkedHashMap<>(tags);
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setDisplayName(String name) {
        this.displayName = name;
    }

    @Override
    public List<String> getLore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void setLore(List<String> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public boolean setOwner(String owner) {
        // Always accepts the name; Bukkit's SkullMeta returns false for names over 16 characters.
        this.owner = owner;
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof StandInItemMeta)) {
            return false;
        }
        StandInItemMeta m = (StandInItemMeta) o;
        return Objects.equals(displayName, m.displayName) && Objects.equals(lore, m.lore) && Objects.equals(owner, m.owner) && tags.equals(m.tags);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, owner, tags);
    }

    @Override
    public String toString() {
        List<String> lines = new ArrayList<>();
        if (lore != null) {
            lore.forEach(line -> lines.add(strip(line)));
        }
        return (displayName == null ? "" : "'" + strip(displayName) + "'") + (lore == null ? "" : " lore=" + lines)
                + (owner == null ? "" : " owner=" + owner) + (tags.isEmpty() ? "" : " tags=" + tags);
    }
}
