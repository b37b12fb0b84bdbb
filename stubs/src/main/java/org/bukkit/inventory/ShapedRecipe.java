// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Material;

public class ShapedRecipe implements Recipe {
    private final ItemStack result;
    private String[] rows = new String[0];
    private final Map<Character, Material> ingredients = new HashMap<>();

    public ShapedRecipe(ItemStack result) {
        this.result = result;
    }

    public ShapedRecipe shape(String... shape) {
        // Bukkit rejects more than three rows or rows of unequal length; this stub takes any
        // shape.
        this.rows = shape;
        return this;
    }

    public ShapedRecipe setIngredient(char key, Material ingredient) {
        ingredients.put(key, ingredient);
        return this;
    }

    @Override
    public String toString() {
        List<String> grid = new ArrayList<>();
        for (String row : rows) {
            List<Material> line = new ArrayList<>();
            for (char key : row.toCharArray()) {
                line.add(ingredients.getOrDefault(key, Material.AIR));
            }
            grid.add(line.toString());
        }
        return String.join(" ", grid) + " -> " + result;
    }
}
