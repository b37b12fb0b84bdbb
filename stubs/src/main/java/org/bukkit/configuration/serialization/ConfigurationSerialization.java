// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.configuration.serialization;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.inventory.ItemStack;

public class ConfigurationSerialization {
    public static final String SERIALIZED_TYPE_KEY = "==";
    private static final Map<String, Class<? extends ConfigurationSerializable>> ALIASES = new HashMap<>();

    static {
        registerClass(ItemStack.class);
    }

    public static void registerClass(Class<? extends ConfigurationSerializable> clazz) {
        ALIASES.put(clazz.getName(), clazz);
    }

    // Builds the object that a YAML map names under "==" through its static deserialize(Map) or its Map constructor
    public static ConfigurationSerializable deserializeObject(Map<String, Object> args) {
        Class<? extends ConfigurationSerializable> clazz = ALIASES.get(String.valueOf(args.get(SERIALIZED_TYPE_KEY)));
        if (clazz == null) {
            throw new IllegalArgumentException("Unknown serialized type: " + args.get(SERIALIZED_TYPE_KEY));
        }
        try {
            try {
                return clazz.cast(clazz.getMethod("deserialize", Map.class).invoke(null, args));
            } catch (NoSuchMethodException e) {
                return clazz.getConstructor(Map.class).newInstance(args);
            }
        } catch (ReflectiveOperationException e) {
            // Here a failed deserialize throws, while Bukkit logs it and returns null.
            throw new IllegalArgumentException("Cannot deserialize " + clazz.getName(), e);
        }
    }
}
