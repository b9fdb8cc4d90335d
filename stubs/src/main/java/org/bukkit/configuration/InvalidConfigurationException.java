// Stand-in for the Bukkit API: a configuration file that is not valid YAML, or whose top is not a map.
package org.bukkit.configuration;

public class InvalidConfigurationException extends Exception {
	public InvalidConfigurationException(String msg) { super(msg); }
}
