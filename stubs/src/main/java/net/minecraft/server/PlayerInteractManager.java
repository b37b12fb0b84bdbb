// Stand-in for net.minecraft.server (see README.md, "Stand-ins"): version-neutral types the version classes reach.
package net.minecraft.server;

import org.bukkit.Material;
import org.bukkit.craftbukkit.StandInPlayer;
import org.bukkit.craftbukkit.StandInWorld;

public class PlayerInteractManager {
    private final StandInPlayer player;

    PlayerInteractManager(StandInPlayer player) {
        this.player = player;
    }

    /**
     * Only sets air; the real server also fires BlockBreakEvent and drops items.
     */
    public boolean breakBlock(BaseBlockPosition position) {
        StandInWorld world = (StandInWorld) player.getWorld();
        if (world.getType(position.x, position.y, position.z) == Material.AIR) {
            return false;
        }
        world.setType(position.x, position.y, position.z, Material.AIR);
        world.getServer().log("[world] " + player.getName() + " broke the block at " + position);
        return true;
    }
}
