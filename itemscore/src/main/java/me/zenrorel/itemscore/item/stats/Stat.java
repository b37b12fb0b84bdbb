/*
 * Holds one stat as a name, a display name and a raw value. It is read from, and written back to,
 * a configuration map under the keys name, fancyName and value.
 */
package me.zenrorel.itemscore.item.stats;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.serialization.ConfigurationSerializable;

public class Stat implements ConfigurationSerializable {

    private final String name;
    private final String fancyName;
    private final Object value;

    public Stat(Map<String, Object> map) {
        // String.valueOf turns a missing key into the text "null", so name and fancyName are never
        // null. The value field, by contrast, stays null when its key is missing.
        this.name = String.valueOf(map.get("name"));
        this.fancyName = String.valueOf(map.get("fancyName"));
        this.value = map.get("value");
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("name", name);
        map.put("fancyName", fancyName);
        map.put("value", value);
        return map;
    }

    public String getName() {
        return name;
    }

    public String getFancyName() {
        return fancyName;
    }

    public Object getFancyValue() {
        return value;
    }
}
