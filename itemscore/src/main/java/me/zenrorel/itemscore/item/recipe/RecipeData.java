/*
 * Serializes to nothing: every serialize call hands back a fresh, empty ordered map.
 */
package me.zenrorel.itemscore.item.recipe;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class RecipeData implements ConfigurationSerializable {

    @Override
    public Map<String, Object> serialize() {
        return new LinkedHashMap<>();
    }
}
