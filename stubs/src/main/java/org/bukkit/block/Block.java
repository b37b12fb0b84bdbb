// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public interface Block {
    Material getType();

    Location getLocation();

    World getWorld();

    int getX();

    int getY();

    int getZ();
}
