// Stand-in for the Bukkit API: an online player.
package org.bukkit.entity;

import java.util.Set;

import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.permissions.PermissionAttachmentInfo;

/**
 * Has only a few of the methods of Bukkit's Player.
 */
public interface Player extends CommandSender, OfflinePlayer {
	Location getLocation();
	World getWorld();
	boolean teleport(Location location);
	boolean isOp();
	Set<PermissionAttachmentInfo> getEffectivePermissions();
}
