// Stand-in for the Bukkit API: the base of a plug-in's main class; the server creates it, calls init, then setEnabled.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
	private PluginDescriptionFile description;
	private URLClassLoader loader;
	private boolean enabled;

	public final void init(PluginDescriptionFile description, URLClassLoader loader) {
		this.description = description;
		this.loader = loader;
	}

	public void onEnable() {}
	public void onDisable() {}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (enabled) onEnable();
		else onDisable();
	}

	public final boolean isEnabled() { return enabled; }
	public final PluginDescriptionFile getDescription() { return description; }
	public final Logger getLogger() { return Logger.getLogger(description.getName()); }
	public final File getDataFolder() { return new File("plugins", description.getName()); }
	public PluginCommand getCommand(String name) { return Bukkit.getServer().getPluginCommand(name); }

	// A file packed in the plug-in's own jar, or null.
	public InputStream getResource(String filename) {
		try {
			URL url = loader.findResource(filename);
			return url == null ? null : url.openStream();
		} catch (IOException exception) {
			return null;
		}
	}
}
