// Stand-in for the Bukkit API: the server, as plug-ins see it.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/**
 * Has only a few of the methods of Bukkit's Server.
 */
public interface Server {
	PluginManager getPluginManager();
	BukkitScheduler getScheduler();
	ConsoleCommandSender getConsoleSender();
	PluginCommand getPluginCommand(String name);
	OfflinePlayer getOfflinePlayer(String name);
	World getWorld(String name);
	Collection<? extends Player> getOnlinePlayers();
	boolean getOnlineMode();
	String getVersion();
	String getName();
}
