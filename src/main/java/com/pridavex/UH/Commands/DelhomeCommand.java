/*
 * Handles /delhome: checks the sender and permissions, picks the owner and home name from the
 * arguments, and deleteHome removes that entry from the owner's data file and reports the result.
 */
package com.pridavex.UH.Commands;

import com.pridavex.UH.Base.Main;
import com.pridavex.UH.Base.UserDataHandler;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DelhomeCommand implements CommandExecutor {

	Main plugin;
	public DelhomeCommand(Main instance) { plugin = instance; }

	@Override
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		if (cmd.getLabel().equalsIgnoreCase("delhome")) {
			if(!(sender instanceof Player)) { sender.sendMessage(plugin.lang("command.delhome.invalidSender")); return true; }
			if(!sender.hasPermission("ultimatehomes.delhome")) { sender.sendMessage(plugin.lang("command.noPermission")); return true; }

			Player player = (Player) sender;
			// No arguments deletes "home", one names the home, two name another player and a home
			// and need ultimatehomes.delhome.other; three or more show usage.
			switch(args.length) {
				default: {
					player.sendMessage(plugin.lang("command.delhome.usage"));
					break;
				}
				case 0: {
					deleteHome(player, player.getUniqueId(), "home");
					break;
				}
				case 1: {
					deleteHome(player, player.getUniqueId(), args[0]);
					break;
				}
				case 2: {
					if(!sender.hasPermission("ultimatehomes.delhome.other")) { sender.sendMessage(plugin.lang("command.noPermission")); return true; }
					// Only players who have joined before are accepted, since their data file is
					// created on join.
					if(Bukkit.getOfflinePlayer(args[0]).hasPlayedBefore()) {
						deleteHome(player, Bukkit.getOfflinePlayer(args[0]).getUniqueId(), args[1]);
					} else {
						player.sendMessage(plugin.lang("command.delhome.unknownPlayer").replaceAll("&", "§").replace("%arg1", args[0]));
					}
					break;
				}
			}
		}
		return true;
	}

	/**
	 * The name is matched against homes as given, without lowercasing, so it must equal the stored
	 * key exactly. Setting the path to null removes the entry, and saving writes the change to the
	 * owner's file.
	 */
	public void deleteHome(Player player, UUID homeOwnerUUID, String name) {
		UserDataHandler user = new UserDataHandler(homeOwnerUUID);
		if(!user.getUserFile().getConfigurationSection("homes").getKeys(false).contains(name)) {
			// The owner is compared with the sender to choose between own-home and other-player
			// messages; the latter fill %arg2 with the owner's lastSeenAs name.
			if(player.getUniqueId() == homeOwnerUUID) player.sendMessage(plugin.lang("command.delhome.invalidHome").replace("%arg1", name));
			else player.sendMessage(plugin.lang("command.delhome.invalidHomeOther").replace("%arg1", name).replaceAll("%arg2", user.getUserFile().getString("player.info.lastSeenAs")));
			return;
		}
		user.getUserFile().set("homes." + name, null);
		user.saveUserFile();
		if(player.getUniqueId() == homeOwnerUUID) player.sendMessage(plugin.lang("command.delhome.deleted").replaceAll("%arg1", name));
		else player.sendMessage(plugin.lang("command.delhome.deletedOther").replaceAll("%arg1", name).replaceAll("%arg2", user.getUserFile().getString("player.info.lastSeenAs")));
	}

}
