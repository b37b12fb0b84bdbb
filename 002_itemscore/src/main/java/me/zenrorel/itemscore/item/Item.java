package me.zenrorel.itemscore.item;

import java.util.ArrayList;
import java.util.List;

import javax.script.ScriptEngine;
import javax.script.ScriptException;

import me.zenrorel.itemscore.ItemsCore;
import me.zenrorel.itemscore.item.recipe.RecipeData;
import me.zenrorel.itemscore.item.stats.Stat;
import me.zenrorel.itemscore.utils.Chat;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.scheduler.BukkitRunnable;

public class Item {

    private final String name, fancyName, id, material, needBlock;
    private String code;
    private RecipeData recipeData;
    private List<Stat> stats = new ArrayList<>();
    private final List<String> lore = new ArrayList<>();
    private ItemsCore itemsCore;

    //On-hit, on-shoot, etc actions.
    public BukkitRunnable leftAction, leftSAction, rightAction, rightSAction, shiftAction, dropAction,
            pieceBonus, swapAction, shootAction, pickupAction, arrowLandAction, damageEvent;
    //skull owner
    private String skullOwner = "N/A";

    public Item(String name, String fancyName, String id, String material, String needBlock, String code, List<Stat> stats, String... lore) {
        this.name = name;
        this.fancyName = fancyName;
        this.id = id;
        this.material = material;
        this.needBlock = needBlock;
        this.stats = stats;
        this.code = code;
        for (String s : lore) this.lore.add(Chat.color(s));
    }

    //Give the item to a player.
    public void giveItem(Player player) {
        player.getInventory().addItem(itemsCore.getNmsAccess().createItem(this));
    }

    public boolean isHelmet() {
        return Material.valueOf(material).equals(Material.LEATHER_HELMET)
                || Material.valueOf(material).equals(Material.CHAINMAIL_HELMET)
                || Material.valueOf(material).equals(Material.GOLD_HELMET)
                || Material.valueOf(material).equals(Material.IRON_HELMET)
                || Material.valueOf(material).equals(Material.DIAMOND_HELMET)
                || Material.valueOf(material).equals(Material.SKULL_ITEM)
                || Material.valueOf(material).equals(Material.SKULL);

    }

    public boolean isChestplate() {
        return Material.valueOf(material).equals(Material.LEATHER_CHESTPLATE)
                || Material.valueOf(material).equals(Material.CHAINMAIL_CHESTPLATE)
                || Material.valueOf(material).equals(Material.GOLD_CHESTPLATE)
                || Material.valueOf(material).equals(Material.IRON_CHESTPLATE)
                || Material.valueOf(material).equals(Material.DIAMOND_CHESTPLATE);

    }

    public boolean isLeggings() {
        return Material.valueOf(material).equals(Material.LEATHER_LEGGINGS)
                || Material.valueOf(material).equals(Material.CHAINMAIL_LEGGINGS)
                || Material.valueOf(material).equals(Material.GOLD_LEGGINGS)
                || Material.valueOf(material).equals(Material.IRON_LEGGINGS)
                || Material.valueOf(material).equals(Material.DIAMOND_LEGGINGS);

    }

    public boolean isBoots() {
        return Material.valueOf(material).equals(Material.LEATHER_BOOTS)
                || Material.valueOf(material).equals(Material.CHAINMAIL_BOOTS)
                || Material.valueOf(material).equals(Material.GOLD_BOOTS)
                || Material.valueOf(material).equals(Material.IRON_BOOTS)
                || Material.valueOf(material).equals(Material.DIAMOND_BOOTS);

    }

    public boolean isArmor() {
        return isHelmet() || isChestplate() || isLeggings() || isBoots();
    }


    //Creates the item.
    public ItemStack createItemStack() {
        final ItemStack stack = new ItemStack(Material.valueOf(material));
        final ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(Chat.color(fancyName));
        List<String> l = new ArrayList<>();
        for (String s : lore) l.add(Chat.color(s));
        meta.setLore(l);
        stack.setItemMeta(meta);
        return stack;
    }

    //get the item stat by the name given in the parameter.
    public Stat getStatByName(String name) {
        for (Stat stat : stats) if (stat.getName().equalsIgnoreCase(name)) return stat;
        return null;
    }

    //Run item code.
    public void run() {
        final ScriptEngine engine = itemsCore.getAction().getEngine();
        engine.put("item", this);
        engine.put("core", itemsCore.getAction().getCore());
        engine.put("api", ItemsCore.getItemsCoreAPI());
        try {
            engine.eval(code);
        } catch (ScriptException e) {
            throw new RuntimeException(e);
        }
    }

    public String getName() {
        return name;
    }

    public String getFancyName() {
        return fancyName;
    }

    public String getId() {
        return id;
    }

    public String getMaterial() {
        return material;
    }

    public String getNeedBlock() {
        return needBlock;
    }

    public String getCode() {
        return code;
    }

    public RecipeData getRecipeData() {
        return recipeData;
    }

    public List<Stat> getStats() {
        return stats;
    }

    public List<String> getLore() {
        return lore;
    }

    public ItemsCore getItemsCore() {
        return itemsCore;
    }

    public BukkitRunnable getLeftAction() {
        return leftAction;
    }

    public BukkitRunnable getLeftSAction() {
        return leftSAction;
    }

    public BukkitRunnable getRightAction() {
        return rightAction;
    }

    public BukkitRunnable getRightSAction() {
        return rightSAction;
    }

    public BukkitRunnable getShiftAction() {
        return shiftAction;
    }

    public BukkitRunnable getDropAction() {
        return dropAction;
    }

    public BukkitRunnable getPieceBonus() {
        return pieceBonus;
    }

    public BukkitRunnable getSwapAction() {
        return swapAction;
    }

    public BukkitRunnable getShootAction() {
        return shootAction;
    }

    public BukkitRunnable getPickupAction() {
        return pickupAction;
    }

    public BukkitRunnable getArrowLandAction() {
        return arrowLandAction;
    }

    public BukkitRunnable getDamageEvent() {
        return damageEvent;
    }

    public String getSkullOwner() {
        return skullOwner;
    }

    public void setRecipeData(RecipeData recipeData) {
        this.recipeData = recipeData;
    }

    public void setItemsCore(ItemsCore itemsCore) {
        this.itemsCore = itemsCore;
    }

    public void setLeftAction(BukkitRunnable leftAction) {
        this.leftAction = leftAction;
    }

    public void setLeftSAction(BukkitRunnable leftSAction) {
        this.leftSAction = leftSAction;
    }

    public void setRightAction(BukkitRunnable rightAction) {
        this.rightAction = rightAction;
    }

    public void setRightSAction(BukkitRunnable rightSAction) {
        this.rightSAction = rightSAction;
    }

    public void setShiftAction(BukkitRunnable shiftAction) {
        this.shiftAction = shiftAction;
    }

    public void setDropAction(BukkitRunnable dropAction) {
        this.dropAction = dropAction;
    }

    public void setPieceBonus(BukkitRunnable pieceBonus) {
        this.pieceBonus = pieceBonus;
    }

    public void setSwapAction(BukkitRunnable swapAction) {
        this.swapAction = swapAction;
    }

    public void setShootAction(BukkitRunnable shootAction) {
        this.shootAction = shootAction;
    }

    public void setPickupAction(BukkitRunnable pickupAction) {
        this.pickupAction = pickupAction;
    }

    public void setArrowLandAction(BukkitRunnable arrowLandAction) {
        this.arrowLandAction = arrowLandAction;
    }

    public void setDamageEvent(BukkitRunnable damageEvent) {
        this.damageEvent = damageEvent;
    }

    public void setSkullOwner(String skullOwner) {
        this.skullOwner = skullOwner;
    }

}
