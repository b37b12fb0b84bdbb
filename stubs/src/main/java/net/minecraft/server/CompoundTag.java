// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

import java.util.LinkedHashMap;
import java.util.Map;

// The NBT compound of an item; a missing key reads as null
public class CompoundTag {
    final Map<String, Object> map = new LinkedHashMap<>();

    public String getString(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public void setString(String key, String value) {
        map.put(key, value);
    }

    public void setInt(String key, int value) {
        map.put(key, value);
    }
}
