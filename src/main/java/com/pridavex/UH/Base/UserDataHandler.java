/*
 * Reads and writes one player's YAML file under plugins/UltimateHomes/playerdata, named by UUID;
 * the constructor loads it once, and later reads and saves go through that in-memory copy.
 */
package com.pridavex.UH.Base;

import java.io.File;
import java.util.UUID;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

// This class creates the /playerdata/<uuid>.yml file so that all relevant data can be stored inside of it.
public class UserDataHandler {

	UUID u;
	File userFile;
	FileConfiguration userConfig;
	public UserDataHandler(UUID u) {
		this.u = u;
		userFile = new File("plugins/UltimateHomes/playerdata", u + ".yml");
		userConfig = YamlConfiguration.loadConfiguration(userFile);
	}

	/**
	 * Writes lastSeenAs and an empty homes section only when no file exists yet; it uses a
	 * separate config, so this handler's copy stays as first loaded.
	 */
	public void createUser(Player player) {
		if(!userFile.exists()){
			try { 
				YamlConfiguration UserConfig = YamlConfiguration.loadConfiguration(userFile);
				UserConfig.set("player.info.lastSeenAs", player.getName());
				UserConfig.createSection("homes");
				UserConfig.save(userFile);
			} catch(Exception e) { }
		}
	}

	public FileConfiguration getUserFile() { return userConfig; }
	public void saveUserFile() { try { getUserFile().save(userFile); } catch(Exception e) { e.printStackTrace(); } }

}
