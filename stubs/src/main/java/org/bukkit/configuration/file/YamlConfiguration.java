// Stand-in for the Bukkit API: a configuration in YAML, read and written with SnakeYAML; nested maps are sections.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.MemorySection;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public class YamlConfiguration extends FileConfiguration {
	private final MemorySection defaults = new MemorySection();
	private final YamlConfigurationOptions options = new YamlConfigurationOptions();

	public YamlConfigurationOptions options() { return options; }

	public void addDefault(String path, Object value) { defaults.set(path, value); }

	@Override
	public String saveToString() {
		if (options.copyDefaults())
			for (String key : defaults.getKeys(true)) if (!contains(key)) set(key, defaults.get(key));
		DumperOptions dumper = new DumperOptions();
		dumper.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		String header = options.header() == null ? "" : "# " + options.header().replace("\n", "\n# ") + "\n";
		return header + new Yaml(dumper).dump(plain(this));
	}

	// A section as nested maps, for SnakeYAML.
	private static Object plain(Object value) {
		if (!(value instanceof MemorySection)) return value;
		Map<String, Object> map = new LinkedHashMap<>();
		for (String key : ((MemorySection) value).getKeys(false)) map.put(key, plain(((MemorySection) value).get(key)));
		return map;
	}

	@Override
	public void load(Reader reader) throws IOException, InvalidConfigurationException {
		Object root;
		try {
			root = new Yaml().load(reader);
		} catch (YAMLException exception) {
			throw new InvalidConfigurationException(exception.getMessage());
		}
		if (root != null && !(root instanceof Map)) throw new InvalidConfigurationException("The top of the file is not a map");
		for (String key : getKeys(false)) set(key, null);
		if (root != null) fill(this, (Map<?, ?>) root);
	}

	private static MemorySection fill(MemorySection section, Map<?, ?> values) {
		for (Map.Entry<?, ?> entry : values.entrySet()) {
			Object value = entry.getValue();
			section.set(String.valueOf(entry.getKey()), value instanceof Map ? fill(new MemorySection(), (Map<?, ?>) value) : value);
		}
		return section;
	}

	// A missing or unreadable file gives an empty configuration.
	public static YamlConfiguration loadConfiguration(File file) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			// Bukkit logs a failure to read or parse an existing file at SEVERE level, while this
			// stub drops every such error silently and returns the empty configuration.
			config.load(file);
		} catch (IOException | InvalidConfigurationException ignored) {
		}
		return config;
	}

	public static YamlConfiguration loadConfiguration(Reader reader) {
		YamlConfiguration config = new YamlConfiguration();
		try {
			// Bukkit logs a stream that cannot be loaded at SEVERE level, while this stub ignores
			// it.
			config.load(reader);
		} catch (IOException | InvalidConfigurationException ignored) {
		}
		return config;
	}
}
