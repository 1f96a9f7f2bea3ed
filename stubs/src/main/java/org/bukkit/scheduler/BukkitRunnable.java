// Stand-in for the Bukkit/Spigot server API (not the real one): a task on the stand-in server's tick scheduler.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public abstract class BukkitRunnable implements Runnable {
    private boolean cancelled;

    public void runTaskTimer(Plugin plugin, long delay, long period) {
        plugin.getServer().schedule(this, delay, period);
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
