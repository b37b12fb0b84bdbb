// Stand-in server (see README.md, "Stand-ins"): the version-neutral part of the Minecraft server that runs the plug-in.
package org.bukkit.craftbukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.IllegalPluginAccessException;
import org.bukkit.plugin.Plugin;

// Runs tasks on server ticks
public class StandInScheduler {
    private final StandInServer server;
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static final class Task {
        final Plugin plugin;
        final Runnable runnable;
        final long period;
        long next;

        Task(Plugin plugin, Runnable runnable, long next, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.next = next;
            this.period = period;
        }
    }

    StandInScheduler(StandInServer server) {
        this.server = server;
    }

    // A period of 0 or less runs the task once; plugin null is the server's own task
    public void schedule(Plugin plugin, Runnable runnable, long delay, long period) {
        if (plugin != null && !plugin.isEnabled()) {
            throw new IllegalPluginAccessException("Plugin attempted to register task while disabled");
        }
        // Bukkit treats a period of 0 as 1 and repeats every tick.
        tasks.add(new Task(plugin, runnable, currentTick + Math.max(1, delay), period));
    }

    public void cancel(Runnable runnable) {
        tasks.removeIf(task -> task.runnable == runnable);
    }

    void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.next > currentTick || !tasks.contains(task)) {
                continue;
            }
            if (task.period > 0) {
                task.next = currentTick + task.period;
            } else {
                tasks.remove(task);
            }
            try {
                task.runnable.run();
            } catch (RuntimeException e) {
                server.log("Task for " + (task.plugin == null ? "the server" : task.plugin.getName()) + " generated an exception: " + e);
                e.printStackTrace(System.out);
            }
        }
    }
}
