// Stand-in for the Bukkit API: runs tasks on the server's main thread after a delay in ticks (20 a second).
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {
	int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay);
	BukkitTask runTask(Plugin plugin, Runnable task);
}
