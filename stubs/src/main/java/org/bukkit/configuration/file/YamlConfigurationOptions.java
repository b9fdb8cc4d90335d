// Stand-in for the Bukkit API: how a YamlConfiguration saves: its header comment, and whether defaults are written.
package org.bukkit.configuration.file;

public class YamlConfigurationOptions {
	private String header;
	private boolean copyDefaults;

	public String header() { return header; }
	public boolean copyDefaults() { return copyDefaults; }

	public YamlConfigurationOptions header(String value) {
		header = value;
		return this;
	}

	public YamlConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
}
