// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.configuration.serialization;

import java.util.Map;

public interface ConfigurationSerializable {
    Map<String, Object> serialize();
}
