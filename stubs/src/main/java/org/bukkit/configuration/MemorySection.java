// Stand-in for the Bukkit API: a configuration section held in memory, values by dotted path, keys in the order set.
package org.bukkit.configuration;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class MemorySection implements ConfigurationSection {
	private final Map<String, Object> map = new LinkedHashMap<>();

	// Every key, and with deep the keys inside sections too, as dotted paths.
	public Set<String> getKeys(boolean deep) {
		Set<String> keys = new LinkedHashSet<>();
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			keys.add(entry.getKey());
			if (deep && entry.getValue() instanceof MemorySection)
				for (String key : ((MemorySection) entry.getValue()).getKeys(true)) keys.add(entry.getKey() + "." + key);
		}
		return keys;
	}

	// The section that holds the last part of path; missing sections are made on the way when create is true, else null.
	private MemorySection parent(String path, boolean create) {
		MemorySection section = this;
		String[] parts = path.split("\\.");
		for (int i = 0; i < parts.length - 1 && section != null; i++) {
			Object next = section.map.get(parts[i]);
			if (create && !(next instanceof MemorySection)) section.map.put(parts[i], next = new MemorySection());
			section = next instanceof MemorySection ? (MemorySection) next : null;
		}
		return section;
	}

	public Object get(String path) {
		MemorySection section = parent(path, false);
		return section == null ? null : section.map.get(path.substring(path.lastIndexOf('.') + 1));
	}

	// Sets the value at path; null removes it.
	public void set(String path, Object value) {
		MemorySection section = parent(path, value != null);
		String key = path.substring(path.lastIndexOf('.') + 1);
		if (value != null) section.map.put(key, value);
		else if (section != null) section.map.remove(key);
	}

	public boolean contains(String path) { return get(path) != null; }
	public boolean isSet(String path) { return get(path) != null; }

	public String getString(String path) {
		Object value = get(path);
		return value == null ? null : value.toString();
	}

	public int getInt(String path) {
		Object value = get(path);
		return value instanceof Number ? ((Number) value).intValue() : 0;
	}

	public boolean getBoolean(String path) { return getBoolean(path, false); }

	public boolean getBoolean(String path, boolean def) {
		Object value = get(path);
		return value instanceof Boolean ? (Boolean) value : def;
	}

	public ConfigurationSection getConfigurationSection(String path) {
		Object value = get(path);
		return value instanceof ConfigurationSection ? (ConfigurationSection) value : null;
	}

	public ConfigurationSection createSection(String path) {
		MemorySection section = new MemorySection();
		set(path, section);
		return section;
	}
}
