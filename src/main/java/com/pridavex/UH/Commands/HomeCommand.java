/*
 * Handles /home: after the sender and permission checks it resolves the home owner and lowercased
 * home name, then teleports at once or after a warmup. The instant path is used when warmup is 0
 * or the sender is op or has ultimatehomes.warmup.bypass; otherwise teleportToHomeWarmup adds the
 * player to the plugin's warmupPlayers list and schedules a delayed task. That task teleports only
 * if the player is still listed and its token is still the current one, so changing block in
 * Main.onMove or starting a newer warmup makes it do nothing. Both paths read the stored block
 * coordinates, center on the block and send a message chosen by owner and home name.
 */
package com.pridavex.UH.Commands;

import com.pridavex.UH.Base.Main;
import com.pridavex.UH.Base.UserDataHandler;

import java.util.HashMap;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

// This class provides functionality to the /home command.
public class HomeCommand implements CommandExecutor, Listener {

	/**
	 * Shared plugin instance for settings, lang() and the warmupPlayers list.
	 */
	Main plugin;
	public HomeCommand(Main instance) { plugin = instance; }

	// The warmup each player waits for now; an older task that finds another one here does nothing.
	HashMap<UUID, Object> currentWarmup = new HashMap<>();

	/**
	 * Returns true on every path, so Bukkit never shows the command's own usage text; usage errors
	 * come from lang.yml instead.
	 */
	@Override
	// When the /home command is run, the code in this section will be executed.
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getLabel().equalsIgnoreCase("home")) {
			if(!(sender instanceof Player)) { sender.sendMessage(plugin.lang("command.home.invalidSender")); return true; }
			if(!sender.hasPermission("ultimatehomes.home")) { sender.sendMessage(plugin.lang("command.noPermission")); return true; }

			Player player = (Player) sender;
			// This gets the value in seconds of the grace period, as pulled from the config
			int warmup = plugin.settings.getInt("warmup");
			// No arguments means the home named "home", one is a home name, and two are a player
			// name and a home name, which needs ultimatehomes.home.other; names are lowercased
			// before lookup.
			switch(args.length) {
				default: {
					player.sendMessage(plugin.lang("command.home.usage"));
					break;
				}
				case 0: {
					if(warmup == 0 || player.isOp() || player.hasPermission("ultimatehomes.warmup.bypass")) { teleportToHomeNoWarmup("home", player, player.getUniqueId()); return true; }
					else teleportToHomeWarmup("home", player, player.getUniqueId());
					break;
				}
				case 1: {
					if(warmup == 0 || player.isOp() || player.hasPermission("ultimatehomes.warmup.bypass")) teleportToHomeNoWarmup(args[0].toLowerCase(), player, player.getUniqueId());
					else teleportToHomeWarmup(args[0].toLowerCase(), player, player.getUniqueId());
					break;
				}
				case 2: {
					if(!sender.hasPermission("ultimatehomes.home.other")) { sender.sendMessage(plugin.lang("command.noPermission")); return true; }
					// Offline players count if they have joined before, so their data file exists
					// from the join handler.
					if(Bukkit.getOfflinePlayer(args[0]).hasPlayedBefore()) {
						if(warmup == 0 || player.isOp() || player.hasPermission("ultimatehomes.warmup.bypass")) teleportToHomeNoWarmup(args[1].toLowerCase(), player, Bukkit.getOfflinePlayer(args[0]).getUniqueId());
						else teleportToHomeWarmup(args[1].toLowerCase(), player, Bukkit.getOfflinePlayer(args[0]).getUniqueId());
					} else {
						player.sendMessage(plugin.lang("command.home.unknownPlayer").replace("%arg1", args[0]));
					}
					break;
				}
			}
		}
		return true;
	}

	// This method teleports a player to their home, based on the name of the home and the player running the command.
	
	// Also see teleportToHomeNoWarmup()
	
	public void teleportToHomeWarmup(String name, Player player, UUID homeOwnerUUID) {
		// The home must exist in the owner's homes section before any warmup starts. The user
		// config is loaded here, so the task reads coordinates from this snapshot even if the file
		// changes during the wait.
		int warmup = plugin.settings.getInt("warmup");
		UserDataHandler user = new UserDataHandler(homeOwnerUUID);
		if(!user.getUserFile().getConfigurationSection("homes").getKeys(false).contains(name)) {
			if(player.getUniqueId() == homeOwnerUUID) player.sendMessage(plugin.lang("command.home.invalidHome").replace("%arg1", name));
			else player.sendMessage(plugin.lang("command.home.invalidHomeOther").replaceAll("&", "§").replace("%arg1", name).replaceAll("%arg2", user.getUserFile().getString("player.info.lastSeenAs")));
			return;
		}
		// A player already in a warmup gets no second one and no message.
		if(plugin.warmupPlayers.contains(player.getUniqueId())) return;
		player.sendMessage(plugin.lang("command.home.warmup").replaceAll("%arg1", Integer.toString(warmup)));
		plugin.warmupPlayers.add(player.getUniqueId());
		// A new token per warmup lets the task tell whether it is still current. Example: a player
		// runs /home, moves and is removed from the list, then runs /home again; the first task
		// still finds the player listed, but the map now holds the second token, so only the
		// second task teleports.
		Object warmupToken = new Object();
		currentWarmup.put(player.getUniqueId(), warmupToken);
		// The delay is in server ticks at 20 per second, so a warmup of 3 waits 60 ticks; the task
		// runs on the main server thread.
		Bukkit.getScheduler().scheduleSyncDelayedTask(plugin, new Runnable() {
			public void run() {
				if (plugin.warmupPlayers.contains(player.getUniqueId()) && currentWarmup.get(player.getUniqueId()) == warmupToken) {
					int x = user.getUserFile().getInt("homes." + name + ".x");
					int y = user.getUserFile().getInt("homes." + name + ".y");
					int z = user.getUserFile().getInt("homes." + name + ".z");
					float yaw = user.getUserFile().getInt("homes." + name + ".yaw");
					float pitch = user.getUserFile().getInt("homes." + name + ".pitch");
					String world = user.getUserFile().getString("homes." + name + ".world");
					Location loc = new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
					loc.add(0.5, 0, 0.5);
					player.teleport(loc);

					// Clearing the list lets the player start another warmup.
					plugin.warmupPlayers.remove(player.getUniqueId());
					// Picks the message: the player's own "home", another of their own named
					// homes, or someone else's home with %arg6 set to that owner's lastSeenAs
					// name.
					if(player.getUniqueId() == homeOwnerUUID) {
						if(name.equals("home")) player.sendMessage(plugin.lang("command.home.teleportedHome").replaceAll("%arg2", world).replaceAll("%arg3", Integer.toString(x)).replaceAll("%arg4", Integer.toString(y)).replaceAll("%arg5", Integer.toString(z)));
						else player.sendMessage(plugin.lang("command.home.teleportedHomeNamed").replaceAll("%arg1", name).replaceAll("%arg2", world).replaceAll("%arg3", Integer.toString(x)).replaceAll("%arg4", Integer.toString(y)).replaceAll("%arg5", Integer.toString(z)));
					} else player.sendMessage(plugin.lang("command.home.teleportedOther").replaceAll("%arg1", name).replaceAll("%arg2", world).replaceAll("%arg3", Integer.toString(x)).replaceAll("%arg4", Integer.toString(y)).replaceAll("%arg5", Integer.toString(z)).replaceAll("%arg6", user.getUserFile().getString("player.info.lastSeenAs")));
				}
			}
		}, 20L * warmup);
	}
	
	// This method teleports a player to their home, based on the name of the home and the player running the command. This method also presumes that no grace period is in use.

	// Also see teleportToHomeWarmup()
	
	public void teleportToHomeNoWarmup(String name, Player player, UUID homeOwnerUUID) {
		// Same lookup, teleport and messages as the warmup path, run at once without touching
		// warmupPlayers.
		UserDataHandler user = new UserDataHandler(homeOwnerUUID);
		if(!user.getUserFile().getConfigurationSection("homes").getKeys(false).contains(name)) {
			if(player.getUniqueId() == homeOwnerUUID) player.sendMessage(plugin.lang("command.home.invalidHome").replace("%arg1", name));
			else player.sendMessage(plugin.lang("command.home.invalidHomeOther").replaceAll("&", "§").replace("%arg1", name).replaceAll("%arg2", user.getUserFile().getString("player.info.lastSeenAs")));
			return;
		}
		int x = user.getUserFile().getInt("homes." + name + ".x");
		int y = user.getUserFile().getInt("homes." + name + ".y");
		int z = user.getUserFile().getInt("homes." + name + ".z");
		float yaw = user.getUserFile().getInt("homes." + name + ".yaw");
		float pitch = user.getUserFile().getInt("homes." + name + ".pitch");
		String world = user.getUserFile().getString("homes." + name + ".world");
		Location loc = new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
		// Stored coordinates are whole blocks; adding 0.5 on X and Z puts the player in the
		// block's center, so x 10 becomes 10.5.
		loc.add(0.5, 0, 0.5);
		player.teleport(loc);

		if(player.getUniqueId() == homeOwnerUUID) {
			if(name.equals("home")) player.sendMessage(plugin.lang("command.home.teleportedHome").replaceAll("%arg2", world).replaceAll("%arg3", Integer.toString(x)).replaceAll("%arg4", Integer.toString(y)).replaceAll("%arg5", Integer.toString(z)));
			else player.sendMessage(plugin.lang("command.home.teleportedHomeNamed").replaceAll("%arg1", name).replaceAll("%arg2", world).replaceAll("%arg3", Integer.toString(x)).replaceAll("%arg4", Integer.toString(y)).replaceAll("%arg5", Integer.toString(z)));
		} else player.sendMessage(plugin.lang("command.home.teleportedOther").replaceAll("%arg1", name).replaceAll("%arg2", world).replaceAll("%arg3", Integer.toString(x)).replaceAll("%arg4", Integer.toString(y)).replaceAll("%arg5", Integer.toString(z)).replaceAll("%arg6", user.getUserFile().getString("player.info.lastSeenAs")));
	}

}
