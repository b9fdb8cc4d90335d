// Stand-in for the Bukkit API: a player known by name, online or not.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
	String getName();
	UUID getUniqueId();
	boolean hasPlayedBefore();
}
