/*
 * Holds one custom item's definition: its names, a Bukkit material name, colored lore, stats,
 * script code, recipe data and a set of event handler slots. createItemStack turns the material
 * name, fancy name and lore into a plain Bukkit stack. giveItem hands the item to the core's NMS
 * access to build the stack that lands in a player's inventory. run evaluates the stored script on
 * the core's shared script engine. setItemsCore must be called before giveItem or run, because
 * both dereference that field.
 */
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

    private final String       name;
    private final String       fancyName;
    private final String       id;
    private final String       material;
    private final String       needBlock;
    /**
     * Not final, so setCode can replace the script; run always evaluates whatever value is current
     * at call time.
     */
    private       String       code;
    private       RecipeData   recipeData;
    /**
     * The initializer's list is replaced in the constructor by the caller's list, stored by
     * reference, so later changes to that list show up in getStatByName and getStats.
     */
    private       List<Stat>   stats = new ArrayList<>();
    /**
     * Final list filled once in the constructor with already color-translated lines; getLore hands
     * out this same mutable list.
     */
    private final List<String> lore  = new ArrayList<>();

    /**
     * Null until setItemsCore runs; giveItem and run throw NullPointerException before then.
     */
    private ItemsCore itemsCore;

    /**
     * Handler slots stay null until assigned, either directly since they are public or through the
     * matching setters.
     */
    public BukkitRunnable leftAction;
    public BukkitRunnable leftSAction;
    public BukkitRunnable rightAction;
    public BukkitRunnable rightSAction;
    public BukkitRunnable shiftAction;
    public BukkitRunnable dropAction;
    public BukkitRunnable pieceBonus;
    public BukkitRunnable swapAction;
    public BukkitRunnable shootAction;
    public BukkitRunnable pickupAction;
    public BukkitRunnable arrowLandAction;
    public BukkitRunnable damageEvent;

    /**
     * Starts as the literal "N/A" and keeps it until setSkullOwner is called.
     */
    private String skullOwner = "N/A";

    /**
     * Starts at -1 and keeps that value until setMiningSpeed is called.
     */
    private double miningSpeed = -1;

    private List<ItemStack> recipe = new ArrayList<>();

    /**
     * Lore arrives as varargs and is passed through Chat.color line by line, in the order given;
     * passing no lore strings leaves the lore list empty.
     */
    public Item(final String name, final String fancyName, final String id, final String material, final String needBlock, final String code, final List<Stat> stats, final String... lore) {

        this.name = name;
        this.fancyName = fancyName;
        this.id = id;
        this.material = material;
        this.needBlock = needBlock;
        this.stats = stats;
        this.code = code;

        for (String s : lore) {
            this.lore.add(Chat.color(s));
        }


    }

    public void giveItem(final Player player) {

        // The stack comes from the core's NMS access rather than createItemStack. addItem's return
        // value, which lists the items that did not fit, is not used.
        player.getInventory().addItem(itemsCore.getNmsAccess().createItem(this));

    }

    public boolean isHelmet() {
        // Material.valueOf needs the exact enum constant name and throws IllegalArgumentException
        // otherwise. Skull materials count as helmets here alongside the five helmet types.
        return Material.valueOf(material).equals(Material.LEATHER_HELMET) ||
                Material.valueOf(material).equals(Material.CHAINMAIL_HELMET) ||
                Material.valueOf(material).equals(Material.GOLD_HELMET) ||
                Material.valueOf(material).equals(Material.IRON_HELMET) ||
                Material.valueOf(material).equals(Material.DIAMOND_HELMET) ||
                Material.valueOf(material).equals(Material.SKULL_ITEM) ||
                Material.valueOf(material).equals(Material.SKULL);
    }

    public boolean isChestplate() {
        return Material.valueOf(material).equals(Material.LEATHER_CHESTPLATE) ||
                Material.valueOf(material).equals(Material.CHAINMAIL_CHESTPLATE) ||
                Material.valueOf(material).equals(Material.GOLD_CHESTPLATE) ||
                Material.valueOf(material).equals(Material.IRON_CHESTPLATE) ||
                Material.valueOf(material).equals(Material.DIAMOND_CHESTPLATE);
    }

    public boolean isLeggings() {
        return Material.valueOf(material).equals(Material.LEATHER_LEGGINGS) ||
                Material.valueOf(material).equals(Material.CHAINMAIL_LEGGINGS) ||
                Material.valueOf(material).equals(Material.GOLD_LEGGINGS) ||
                Material.valueOf(material).equals(Material.IRON_LEGGINGS) ||
                Material.valueOf(material).equals(Material.DIAMOND_LEGGINGS);
    }

    public boolean isBoots() {
        return Material.valueOf(material).equals(Material.LEATHER_BOOTS) ||
                Material.valueOf(material).equals(Material.CHAINMAIL_BOOTS) ||
                Material.valueOf(material).equals(Material.GOLD_BOOTS) ||
                Material.valueOf(material).equals(Material.IRON_BOOTS) ||
                Material.valueOf(material).equals(Material.DIAMOND_BOOTS);
    }

    public boolean isArmor() {
        // Checks run in slot order and stop at the first true result, so a helmet material never
        // reaches the chestplate check. An unknown material throws inside isHelmet.
        return isHelmet() || isChestplate() || isLeggings() || isBoots();
    }

    public ItemStack createItemStack() {

        // Creates a stack of amount one from the parsed material name, with no NMS data attached.
        final ItemStack stack = new ItemStack(Material.valueOf(material));

        final ItemMeta meta = stack.getItemMeta();
        meta.setDisplayName(Chat.color(fancyName));
        // Lore is copied into a new list with each line colored again, so the meta never receives
        // the item's own lore list.
        final List<String> coloredLore = new ArrayList<>();

        for (String s : lore) {
            coloredLore.add(Chat.color(s));
        }

        meta.setLore(coloredLore);

        stack.setItemMeta(meta);

        return stack;

    }

    /**
     * Returns the first stat whose name matches ignoring case, so "Strength" finds a stat named
     * "strength". Returns null when nothing matches or the list is empty.
     */
    public Stat getStatByName(final String name) {
        for (Stat stat : stats) {
            if (stat.getName().equalsIgnoreCase(name))
                return stat;
        }

        return null;
    }

    public void run() {

        // Evaluates this item's script with the item, core and API bound as variables
        final ScriptEngine engine = itemsCore.getAction().getEngine();
        // These bindings go into the shared engine and stay there after the call. The next item's
        // run overwrites them.
        engine.put("item", this);
        engine.put("core", itemsCore.getAction().getCore());
        engine.put("api", ItemsCore.getItemsCoreAPI());

        // The checked ScriptException is wrapped in an unchecked RuntimeException, so callers need
        // no throws clause but a script error propagates up to them.
        try {
            engine.eval(code);
        } catch (ScriptException e) {
            throw new RuntimeException(e);
        }

    }

    public String getName() {
        return this.name;
    }

    public String getFancyName() {
        return this.fancyName;
    }

    public String getId() {
        return this.id;
    }

    public String getMaterial() {
        return this.material;
    }

    public String getNeedBlock() {
        return this.needBlock;
    }

    public String getCode() {
        return this.code;
    }

    public RecipeData getRecipeData() {
        return this.recipeData;
    }

    /**
     * Returns the live list, so callers can add or remove stats on this item.
     */
    public List<Stat> getStats() {
        return this.stats;
    }

    public List<String> getLore() {
        return this.lore;
    }

    public ItemsCore getItemsCore() {
        return this.itemsCore;
    }

    public BukkitRunnable getLeftAction() {
        return this.leftAction;
    }

    public BukkitRunnable getLeftSAction() {
        return this.leftSAction;
    }

    public BukkitRunnable getRightAction() {
        return this.rightAction;
    }

    public BukkitRunnable getRightSAction() {
        return this.rightSAction;
    }

    public BukkitRunnable getShiftAction() {
        return this.shiftAction;
    }

    public BukkitRunnable getDropAction() {
        return this.dropAction;
    }

    public BukkitRunnable getPieceBonus() {
        return this.pieceBonus;
    }

    public BukkitRunnable getSwapAction() {
        return this.swapAction;
    }

    public BukkitRunnable getShootAction() {
        return this.shootAction;
    }

    public BukkitRunnable getPickupAction() {
        return this.pickupAction;
    }

    public BukkitRunnable getArrowLandAction() {
        return this.arrowLandAction;
    }

    public BukkitRunnable getDamageEvent() {
        return this.damageEvent;
    }

    public String getSkullOwner() {
        return this.skullOwner;
    }

    public double getMiningSpeed() {
        return this.miningSpeed;
    }

    /**
     * Returns the current recipe list itself, which is empty unless setRecipe replaced it.
     */
    public List<ItemStack> getRecipe() {
        return this.recipe;
    }

    /**
     * Changes only what later run calls evaluate. A script that is already evaluating is not
     * affected.
     */
    public void setCode(String code) {
        this.code = code;
    }

    public void setRecipeData(RecipeData recipeData) {
        this.recipeData = recipeData;
    }

    /**
     * Must be called before giveItem or run, both of which reach the core through this field.
     */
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

    public void setMiningSpeed(double miningSpeed) {
        this.miningSpeed = miningSpeed;
    }

    /**
     * Stores the given list by reference, so getRecipe afterwards returns that same list.
     */
    public void setRecipe(List<ItemStack> recipe) {
        this.recipe = recipe;
    }
}
