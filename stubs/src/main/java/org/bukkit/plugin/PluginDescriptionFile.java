// Stand-in for the Bukkit API: a plug-in's plugin.yml, read as YAML.
package org.bukkit.plugin;

import java.util.Map;

public final class PluginDescriptionFile {
	private final Map<?, ?> yml;

	public PluginDescriptionFile(Map<?, ?> yml) { this.yml = yml; }

	public String getName() { return String.valueOf(yml.get("name")); }
	public String getVersion() { return String.valueOf(yml.get("version")); }
}
