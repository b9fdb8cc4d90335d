// Stand-in for the Bukkit API: static access to the one running server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {
	private static Server server;

	/**
	 * Bukkit refuses a second server once one is set, but this stub replaces the held server on
	 * every call.
	 */
	public static void setServer(Server running) { server = running; }
	public static Server getServer() { return server; }
	public static ConsoleCommandSender getConsoleSender() { return server.getConsoleSender(); }
	public static BukkitScheduler getScheduler() { return server.getScheduler(); }
	public static OfflinePlayer getOfflinePlayer(String name) { return server.getOfflinePlayer(name); }
	public static World getWorld(String name) { return server.getWorld(name); }
	public static Collection<? extends Player> getOnlinePlayers() { return server.getOnlinePlayers(); }
	public static boolean getOnlineMode() { return server.getOnlineMode(); }
	public static String getVersion() { return server.getVersion(); }
	public static String getName() { return server.getName(); }
}
