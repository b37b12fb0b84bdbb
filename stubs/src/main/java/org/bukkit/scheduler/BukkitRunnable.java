// Stand-in for the Bukkit API (see README.md, "Stand-ins"): only the members ItemsCore calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.StandInServer;
import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {

    /**
     * Returns nothing in this stub, unlike Bukkit, which returns the scheduled BukkitTask.
     */
    public void runTaskTimer(Plugin plugin, long delay, long period) {
        ((StandInServer) Bukkit.getServer()).getScheduler().schedule(plugin, this, delay, period);
    }

    public void runTaskLater(Plugin plugin, long delay) {
        ((StandInServer) Bukkit.getServer()).getScheduler().schedule(plugin, this, delay, -1);
    }

    public void cancel() {
        ((StandInServer) Bukkit.getServer()).getScheduler().cancel(this);
    }
}
