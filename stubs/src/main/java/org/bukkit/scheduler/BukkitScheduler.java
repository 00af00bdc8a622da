// Stand-in for Bukkit's scheduler: it runs the tasks that fall due as the server's ticks are advanced.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.Plugin;

public class BukkitScheduler {
    private static final class Task {
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private long due;

        private Task(Plugin plugin, Runnable runnable, long due, long period) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.due = due;
            this.period = period;
        }
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    /**
     * Bukkit returns a BukkitTask to cancel; here nothing is returned.
     */
    public void runTaskLater(Plugin plugin, Runnable runnable, long delay) {
        runTaskTimer(plugin, runnable, delay, 0L);
    }

    // A period of 0 runs the task once
    public void runTaskTimer(Plugin plugin, Runnable runnable, long delay, long period) {
        // In Bukkit a period of 0 repeats the task every tick; there only runTaskLater runs once.
        tasks.add(new Task(plugin, runnable, currentTick + Math.max(delay, 1L), period));
    }

    public void cancelTasks(Plugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public void tick(long ticks) {
        for (long i = 0; i < ticks; i++) {
            currentTick++;
            for (Task task : new ArrayList<>(tasks)) {
                if (task.due > currentTick) {
                    continue;
                }
                if (task.period > 0) {
                    task.due += task.period;
                } else {
                    tasks.remove(task);
                }
                try {
                    task.runnable.run();
                } catch (RuntimeException e) {
                    System.out.println("[SEVERE] A task of " + task.plugin.getName() + " failed: " + e);
                }
            }
        }
    }
}
