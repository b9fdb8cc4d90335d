// Stand-in for the Bukkit API: the order in which event handlers run, lowest first.
package org.bukkit.event;

public enum EventPriority {
	NORMAL, HIGHEST
}
