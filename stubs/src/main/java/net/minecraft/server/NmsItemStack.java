// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

import java.util.function.Supplier;

import org.bukkit.craftbukkit.StandInItemMeta;
import org.bukkit.inventory.ItemStack;

// A copy of a Bukkit stack; it has a live tag when the stack has item meta, and the tag goes back with asBukkitCopy
public abstract class NmsItemStack<T extends CompoundTag> {
    private final ItemStack stack;
    private final StandInItemMeta meta;
    private final T tag;

    protected NmsItemStack(ItemStack stack, Supplier<T> newTag) {
        this.stack = new ItemStack(stack.getType(), stack.getAmount(), stack.getDurability());
        this.meta = stack.hasItemMeta() ? (StandInItemMeta) stack.getItemMeta() : null;
        this.tag = meta == null ? null : newTag.get();
        if (tag != null) {
            tag.map.putAll(meta.getTags());
        }
    }

    public T getTag() {
        return tag;
    }

    public ItemStack toBukkit() {
        ItemStack copy = stack.clone();
        if (meta != null) {
            meta.setTags(tag.map);
            copy.setItemMeta(meta);
        }
        return copy;
    }
}
