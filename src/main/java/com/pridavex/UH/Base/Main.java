/*
 * Starts the plugin on enable, keeps lang.yml and settings.yml merged with the defaults packaged
 * in the jar, and turns lang keys into colored messages. Its event handlers create a player's data
 * file on join, can send a respawning player to the home named "home", and cancel a pending /home
 * warmup on movement. warmupPlayers is the state shared with the /home command: its delayed
 * teleport runs only while the player is still listed, and onMove removes a player whose block X
 * or Z changes.
 */
package com.pridavex.UH.Base;

import com.pridavex.UH.Commands.DelhomeCommand;
import com.pridavex.UH.Commands.HomeCommand;
import com.pridavex.UH.Commands.HomesCommand;
import com.pridavex.UH.Commands.SethomeCommand;
import com.pridavex.UH.Commands.UltimateHomesCommand;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.java.JavaPlugin;

// This class represents the actual UltimateHomes plugin. This is the core of the plugin, and calls all other classes here when required.
public class Main extends JavaPlugin implements Listener {

	public String version = "1.4";
	/**
	 * UUIDs of players waiting out a /home warmup; HomeCommand adds them, and onMove or the
	 * finished teleport removes them.
	 */
	public ArrayList<UUID> warmupPlayers = new ArrayList<>();
	public File langFile, settingsFile;
	public FileConfiguration lang, settings;

	// Called when the plugin is enabled; sets up listeners, configs, commands and metrics.
	public void onEnable() {
		Bukkit.getConsoleSender().sendMessage(" ");
		Bukkit.getConsoleSender().sendMessage(" ");
		Bukkit.getConsoleSender().sendMessage(" ");
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "UltimateHomes was enabled on version " + version);
		Bukkit.getConsoleSender().sendMessage(" ");
		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Your server deserves the best. Get the #1 best chat announcer plugin for your server here: https://plugins.example/resources/00000/ (or search 'Acme's Auto Announcer ++' in Google. You won't regret it!) With auto centering, per world broadcasts, per permission broadcasts, and more, you can't go wrong.");
		Bukkit.getConsoleSender().sendMessage(" ");
		Bukkit.getConsoleSender().sendMessage(" ");
		Bukkit.getConsoleSender().sendMessage(" ");

		Bukkit.getServer().getPluginManager().registerEvents(this, this);

		setupConfigs();

		getCommand("sethome").setExecutor(new SethomeCommand(this));
		getCommand("home").setExecutor(new HomeCommand(this));
		getCommand("homes").setExecutor(new HomesCommand(this));
		getCommand("delhome").setExecutor(new DelhomeCommand(this));
		getCommand("ultimatehomes").setExecutor(new UltimateHomesCommand(this));

		// setupConfigs loads the fields before it merges, so this second pass is what reads the
		// keys the first pass wrote, such as the full defaults on a first run.
		reloadConfigs();

		new Metrics(this, 3928);
	}

	public void onDisable() {
	}

	/**
	 * Loads both files, then merges each with its bundled default; keys added by the merge only
	 * reach the lang and settings fields on the next call.
	 */
	private void setupConfigs() {
		langFile = new File(getDataFolder(), "lang.yml");
		if (!langFile.exists()) langFile.getParentFile().mkdirs();

		settingsFile = new File(getDataFolder(), "settings.yml");
		if (!settingsFile.exists()) settingsFile.getParentFile().mkdirs();

		lang = new YamlConfiguration();
		settings = new YamlConfiguration();
		// A missing file makes load throw an IOException, which is ignored so the merge below
		// writes the defaults out as a new file.
		try {
			lang.load(langFile);
			settings.load(settingsFile);
		} catch (IOException ignored) {
		} catch (InvalidConfigurationException exception) {
			// A file that does not read as YAML is left as it is, not written over with the defaults.
			exception.printStackTrace();
			return;
		}

		updateConfigFromFile(langFile, getResource("lang.yml"), true);
		updateConfigFromFile(settingsFile, getResource("settings.yml"), true);
	}

	/**
	 * Adds each key of the bundled default that the file lacks, keeping values already set; with
	 * trim, keys the default lacks are removed. For example, a file with a custom prefix and an
	 * extra key, merged with a default holding prefix and warmup, keeps the custom prefix, gains
	 * warmup and loses the extra key. The stream is then closed and the result saved over the
	 * file.
	 */
	public static void updateConfigFromFile(File toUpdate, InputStream toCopy, boolean trim) {
		FileConfiguration config = YamlConfiguration.loadConfiguration(new InputStreamReader(toCopy));
		FileConfiguration old = YamlConfiguration.loadConfiguration(toUpdate);

		for (String key : config.getKeys(true)) {
			if (!old.contains(key)) old.set(key, config.get(key));
		}
		if (trim) {
			for (String key : old.getKeys(true)) {
				if (!config.contains(key)) old.set(key, null);
			}
		}

		try {
			toCopy.close();
			old.save(toUpdate);
		} catch (IOException exception) {
			exception.printStackTrace();
		}
	}

	public void reloadConfigs() {
		setupConfigs();
	}

	public void saveConfigs() {
		try {
			lang.save(langFile);
			settings.save(settingsFile);
		} catch (IOException exception) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "UltimateHomes: Uh oh... something went wrong while saving configs. Error:");
			exception.printStackTrace();
		}

		Bukkit.getConsoleSender().sendMessage(ChatColor.GREEN + "Saved configuration files.");
	}

	/**
	 * Turns & color codes into colors and, with messagePrefix on, puts the lang.yml prefix and a
	 * space in front. A missing key is logged to the console and a fixed red error line is
	 * returned instead of null.
	 */
	public String lang(String key) {
		String output = lang.getString(key);
		if (output == null) {
			Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "UltimateHomes encountered an unexpected language error. Details:");
			Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Unable to locate language key " + key);
			Bukkit.getConsoleSender().sendMessage(ChatColor.RED + "Please check the lang.yml file and make sure that this key exists.");
			return ChatColor.RED + "UltimateHomes encountered an unexpected language error. Please contact an administrator! Error details have been printed to the console.";
		} else {
			if (settings.getBoolean("messagePrefix")) {
				// command.homes.homes also starts with command.homes.home, so these exact checks
				// must come first; other keys with that start get no prefix.
				if (key.equals("command.homes.homes") || key.equals("command.homes.homesOther"))
					return ChatColor.translateAlternateColorCodes('&', lang.getString("prefix") + " " + lang.getString(key));
				else if (key.startsWith("command.homes.home"))
					return ChatColor.translateAlternateColorCodes('&', lang.getString(key));
				else return ChatColor.translateAlternateColorCodes('&', lang.getString("prefix") + " " + lang.getString(key));
			} else return ChatColor.translateAlternateColorCodes('&', lang.getString(key));
		}
	}

	@EventHandler
	public void onJoin(PlayerJoinEvent e) {
		UserDataHandler user = new UserDataHandler(e.getPlayer().getUniqueId());
		user.createUser(e.getPlayer());
	}

	/**
	 * Sets the respawn location at HIGHEST priority, after lower-priority handlers; applies only
	 * with respawnAtHome on and a home named "home", and expects the homes section that createUser
	 * writes.
	 */
	@EventHandler(priority = EventPriority.HIGHEST)
	public void onPlayerRespawn(PlayerRespawnEvent e) {
		if (settings.getBoolean("respawnAtHome")) {
			Player p = e.getPlayer();
			UserDataHandler user = new UserDataHandler(p.getUniqueId());
			if (user.getUserFile().getConfigurationSection("homes").getKeys(false).contains("home")) {
				int x = user.getUserFile().getInt("homes.home.x");
				int y = user.getUserFile().getInt("homes.home.y");
				int z = user.getUserFile().getInt("homes.home.z");
				float yaw = user.getUserFile().getInt("homes.home.yaw");
				float pitch = user.getUserFile().getInt("homes.home.pitch");
				String world = user.getUserFile().getString("homes.home.world");
				Location loc = new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
				// Stored values are whole blocks, so adding 0.5 on X and Z centers the player: x
				// 10, z -4 becomes 10.5, -3.5.
				loc.add(0.5, 0, 0.5);
				e.setRespawnLocation(loc);
			}
		}
	}

	@EventHandler
	public void onMove(PlayerMoveEvent e) {
		// Only block X or Z changes cancel, so jumping, falling or turning keeps the warmup;
		// dropping the UUID is what stops the delayed teleport.
		if (warmupPlayers.contains(e.getPlayer().getUniqueId())) {
			if ((e.getFrom().getBlockX() != e.getTo().getBlockX() || e.getFrom().getBlockZ() != e.getTo().getBlockZ())) {
				warmupPlayers.remove(e.getPlayer().getUniqueId());
				e.getPlayer().sendMessage(lang("command.home.teleportationCancelled"));
			}
		}
	}

}
