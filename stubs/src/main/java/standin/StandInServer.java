// Stand-in for a Bukkit server (no real one is served here): loads plugins/*.jar, then runs console lines from standard input:
// join NAME, op NAME, perm NAME NODE [false], move NAME WORLD X Y Z, respawn NAME, NAME /COMMAND ARGS..., stop; any other line is a console command.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

// The server, its console, plug-in manager and scheduler in one.
public class StandInServer implements Server, ConsoleCommandSender, PluginManager, BukkitScheduler {
	private final PrintStream out;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private final Set<String> defaultPermissions = new HashSet<>();
	private final List<Map.Entry<Method, Listener>> handlers = new ArrayList<>();
	private final Map<String, World> worlds = new HashMap<>();
	private final Map<String, Online> players = new LinkedHashMap<>();
	private final List<Task> tasks = new ArrayList<>();
	private long currentTick;
	private int lastTaskId;

	// Messages to the console and to players are printed to out.
	public StandInServer(PrintStream out) {
		this.out = out;
		worlds.put("world", () -> "world");
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
		File[] jars = new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"));
		if (jars != null) for (File jar : jars) server.load(jar);
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line; (line = in.readLine()) != null; ) lines.add(line);
			} catch (IOException ignored) {
			}
			lines.add("stop");
		});
		reader.setDaemon(true);
		reader.start();
		long nextTick = System.nanoTime();
		while (true) {
			for (; System.nanoTime() >= nextTick; nextTick += 50_000_000L) server.tick();
			String line = lines.poll(nextTick - System.nanoTime(), TimeUnit.NANOSECONDS);
			if (line != null && !server.line(line)) break;
		}
		for (JavaPlugin plugin : server.plugins) plugin.setEnabled(false);
		System.exit(0);
	}

	// Loads a plug-in jar (or folder) with a plugin.yml: its commands and permissions, then creates and enables its main class.
	public JavaPlugin load(File file) throws Exception {
		URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, getClass().getClassLoader());
		Map<?, ?> yml;
		try (InputStream in = loader.findResource("plugin.yml").openStream()) {
			yml = (Map<?, ?>) new Yaml().load(in);
		}
		for (Map.Entry<?, ?> command : ((Map<?, ?>) yml.get("commands")).entrySet()) {
			PluginCommand pluginCommand = new PluginCommand(String.valueOf(command.getKey()));
			commands.put(String.valueOf(command.getKey()), pluginCommand);
			Object aliases = command.getValue() instanceof Map ? ((Map<?, ?>) command.getValue()).get("aliases") : null;
			if (aliases instanceof List) for (Object alias : (List<?>) aliases) commands.put(String.valueOf(alias), pluginCommand);
		}
		if (yml.get("permissions") instanceof Map)
			for (Map.Entry<?, ?> permission : ((Map<?, ?>) yml.get("permissions")).entrySet())
				if (permission.getValue() instanceof Map && Boolean.TRUE.equals(((Map<?, ?>) permission.getValue()).get("default")))
					defaultPermissions.add(String.valueOf(permission.getKey()));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass(String.valueOf(yml.get("main"))).newInstance();
		plugin.init(new PluginDescriptionFile(yml), loader);
		plugins.add(plugin);
		plugin.setEnabled(true);
		return plugin;
	}

	// Runs one console line; false at stop.
	public boolean line(String line) {
		String[] words = line.trim().split("\\s+");
		try {
			switch (words[0] + " " + words.length) {
				case "stop 1": return false;
				case "join 2":
					call(new PlayerJoinEvent(players.computeIfAbsent(words[1], name -> new Online(name, spawn()))));
					break;
				case "op 2": player(words[1]).op = true; break;
				case "perm 3":
				case "perm 4": player(words[1]).granted.put(words[2], words.length == 3 || Boolean.parseBoolean(words[3])); break;
				case "move 6": {
					Online player = player(words[1]);
					Location to = new Location(worlds.computeIfAbsent(words[2], name -> () -> name), Double.parseDouble(words[3]),
						Double.parseDouble(words[4]), Double.parseDouble(words[5]), player.location.getYaw(), player.location.getPitch());
					// PlayerMoveEvent cannot be cancelled here, so the player is moved whatever
					// the handlers do; in Bukkit a cancelled move keeps the player where it was.
					call(new PlayerMoveEvent(player, player.location, to));
					player.teleport(to);
					break;
				}
				case "respawn 2": {
					Online player = player(words[1]);
					player.teleport(call(new PlayerRespawnEvent(player, spawn())).getRespawnLocation());
					break;
				}
				default:
					if (words.length > 1 && words[1].startsWith("/")) dispatch(player(words[0]), words[1].substring(1), Arrays.copyOfRange(words, 2, words.length));
					else if (!words[0].isEmpty()) dispatch(this, words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		} catch (RuntimeException exception) {
			out.println(exception instanceof IllegalArgumentException ? exception.getMessage() : "Error: " + exception);
		}
		return true;
	}

	private Online player(String name) {
		Online player = players.get(name);
		if (player == null) throw new IllegalArgumentException("No player " + name + " has joined");
		return player;
	}

	private Location spawn() { return new Location(worlds.get("world"), 0, 64, 0, 0, 0); }

	// Hands a command to its plug-in by name or alias; label is the word typed.
	private void dispatch(CommandSender sender, String label, String[] args) {
		PluginCommand command = commands.get(label.toLowerCase());
		if (command == null) sender.sendMessage("Unknown command: " + label);
		else command.execute(sender, label, args);
	}

	// Calls each handler whose parameter takes this event, in priority order.
	private <E> E call(E event) {
		for (Map.Entry<Method, Listener> handler : handlers) {
			if (!handler.getKey().getParameterTypes()[0].isInstance(event)) continue;
			try {
				handler.getKey().invoke(handler.getValue(), event);
			} catch (ReflectiveOperationException exception) {
				exception.printStackTrace();
			}
		}
		return event;
	}

	// Advances the clock one tick and runs the tasks that are due.
	public void tick() {
		currentTick++;
		for (Task task : new ArrayList<>(tasks)) {
			if (task.due > currentTick) continue;
			tasks.remove(task);
			task.run.run();
		}
	}

	private Task schedule(Runnable run, long delay) {
		Task task = new Task(++lastTaskId, currentTick + delay, run);
		tasks.add(task);
		return task;
	}

	@Override
	public int scheduleSyncDelayedTask(Plugin plugin, Runnable task, long delay) { return schedule(task, delay).getTaskId(); }

	@Override
	public BukkitTask runTask(Plugin plugin, Runnable task) { return schedule(task, 0); }

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods())
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) handlers.add(new SimpleEntry<>(method, listener));
		handlers.sort(Comparator.comparing((Map.Entry<Method, Listener> handler) -> handler.getKey().getAnnotation(EventHandler.class).priority()));
	}

	@Override
	public void sendMessage(String message) { out.println(message); }

	/**
	 * The console holds every node here, including one a plugin.yml gives default: false, which
	 * Bukkit's console, counted as op, lacks.
	 */
	@Override
	public boolean hasPermission(String name) { return true; }

	@Override
	public PluginManager getPluginManager() { return this; }

	@Override
	public BukkitScheduler getScheduler() { return this; }

	@Override
	public ConsoleCommandSender getConsoleSender() { return this; }

	@Override
	public PluginCommand getPluginCommand(String name) { return commands.get(name); }

	// A player who joined, or one who never did (hasPlayedBefore false).
	@Override
	public OfflinePlayer getOfflinePlayer(String name) { return players.containsKey(name) ? players.get(name) : new Online(name, null); }

	@Override
	public World getWorld(String name) { return worlds.get(name); }

	@Override
	public Collection<? extends Player> getOnlinePlayers() { return players.values(); }

	@Override
	public boolean getOnlineMode() { return false; }

	@Override
	public String getVersion() { return "stand-in"; }

	@Override
	public String getName() { return "StandInServer"; }

	private static final class Task implements BukkitTask {
		private final int id;
		private final long due;
		private final Runnable run;

		Task(int id, long due, Runnable run) {
			this.id = id;
			this.due = due;
			this.run = run;
		}

		@Override
		public int getTaskId() { return id; }
	}

	// A player: offline-mode UUID from the name; holds a node as set with perm, else when op or default: true in a plugin.yml.
	private final class Online implements Player {
		private final String name;
		private final UUID uuid;
		private Location location;
		private boolean op;
		private final Map<String, Boolean> granted = new LinkedHashMap<>();

		Online(String name, Location location) {
			this.name = name;
			this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
			this.location = location;
		}

		@Override
		public String getName() { return name; }

		@Override
		public UUID getUniqueId() { return uuid; }

		@Override
		public boolean hasPlayedBefore() { return players.get(name) == this; }

		@Override
		public void sendMessage(String message) { out.println("[" + name + "] " + message); }

		@Override
		public boolean hasPermission(String node) { return granted.getOrDefault(node, op || defaultPermissions.contains(node)); }

		@Override
		public boolean isOp() { return op; }

		@Override
		public Set<PermissionAttachmentInfo> getEffectivePermissions() {
			Set<PermissionAttachmentInfo> permissions = new LinkedHashSet<>();
			for (Map.Entry<String, Boolean> node : granted.entrySet()) permissions.add(new PermissionAttachmentInfo(node.getKey(), node.getValue()));
			return permissions;
		}

		@Override
		public Location getLocation() { return location; }

		@Override
		public World getWorld() { return location.getWorld(); }

		@Override
		public boolean teleport(Location to) {
			location = to;
			// Prints each teleport, which Bukkit does not do.
			out.println(name + " is now at " + to);
			return true;
		}
	}
}
