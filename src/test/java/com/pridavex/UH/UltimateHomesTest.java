/*
 * Starts the plug-in on a fresh test server for each test, drives it with console lines such as
 * join, move, perm and NAME /COMMAND, and checks both the printed output and the YAML files
 * written under plugins/UltimateHomes. All console and player output goes into one shared buffer.
 * The helpers drain that buffer before each batch of lines, so each check sees only what that
 * batch printed. Delayed teleports are driven by advancing the server clock tick by tick, so
 * warmup timing is checked to the exact tick without waiting in real time.
 */
package com.pridavex.UH;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pridavex.UH.Base.Main;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

// Each test starts the stand-in server in an empty folder with the plug-in from target/classes, then types console lines.
class UltimateHomesTest {

	/**
	 * Receives everything the server prints, console and player messages alike; text() empties it
	 * after each read.
	 */
	private final ByteArrayOutputStream output = new ByteArrayOutputStream();
	private StandInServer server;
	private Main plugin;

	@BeforeEach
	void start() throws Exception {
		// Removes config and player data left by an earlier test, so the plug-in writes its
		// default files again.
		delete(new File("plugins"));
		server = new StandInServer(new PrintStream(output, true, "UTF-8"));
		// Loads the compiled classes folder as the plug-in, found through the basedir system
		// property; load returns the main class already enabled.
		plugin = (Main) server.load(new File(System.getProperty("basedir"), "target/classes"));
	}

	private static void delete(File file) {
		// listFiles gives null for a plain file or a missing path, which ends the recursion;
		// delete on a missing path just returns false.
		File[] children = file.listFiles();
		if (children != null) for (File child : children) delete(child);
		file.delete();
	}

	private String text() {
		String text = new String(output.toByteArray(), StandardCharsets.UTF_8);
		output.reset();
		return text;
	}

	/**
	 * Drains first, so output printed earlier, such as the enable messages, is not returned with
	 * this batch.
	 */
	private String run(String... lines) {
		text();
		for (String line : lines) server.line(line);
		return text();
	}

	/**
	 * Each tick runs the tasks that are due, so a 3-second warmup at 20 ticks a second needs 60
	 * calls.
	 */
	private String ticks(int count) {
		text();
		for (int i = 0; i < count; i++) server.tick();
		return text();
	}

	private static YamlConfiguration load(String file) {
		return YamlConfiguration.loadConfiguration(new File("plugins/UltimateHomes/" + file));
	}

	private static void edit(String file, String key, Object value) throws IOException {
		YamlConfiguration config = load(file);
		config.set(key, value);
		config.save(new File("plugins/UltimateHomes/" + file));
	}

	// Each part appears in out, in this order.
	private static void assertHas(String out, String... parts) {
		// from moves past each match, so a part listed twice, such as one refusal expected from
		// two commands, must occur twice.
		int from = 0;
		for (String part : parts) {
			int at = out.indexOf(part, from);
			assertTrue(at >= 0, "no \"" + part + "\" after position " + from + " in:\n" + out);
			from = at + part.length();
		}
	}

	@Test
	void enableWritesConfigsRegistersCommandsAndStartsMetrics() {
		// Reads the output left from enabling in start(), since nothing has drained the buffer
		// yet.
		assertHas(text(), "§aUltimateHomes was enabled on version 1.4");
		assertEquals(3, load("settings.yml").getInt("warmup"));
		assertEquals("&8[&bUltimateHomes&8]&r", load("lang.yml").getString("prefix"));
		assertTrue(new File("plugins/bStats/config.yml").exists());
		// From the console, sethome, home, homes and delhome are each expected to refuse with a
		// players-only message, and uh to print its command list.
		assertHas(run("sethome", "home", "homes", "delhome", "uh"), "set homes", "go home", "have homes", "delete homes", "Commands:");
	}

	@Test
	void joinCreatesPlayerData() {
		run("join Alex");
		// The file is named by the player's UUID, which for a joined player is derived from the
		// name.
		YamlConfiguration data = YamlConfiguration.loadConfiguration(new File("plugins/UltimateHomes/playerdata/" + Bukkit.getOfflinePlayer("Alex").getUniqueId() + ".yml"));
		assertEquals("Alex", data.getString("player.info.lastSeenAs"));
		assertTrue(data.getConfigurationSection("homes").getKeys(false).isEmpty());
	}

	@Test
	void sethomeSavesPosition() {
		assertHas(run("join Alex", "move Alex world 5.5 70 -3.2", "Alex /sethome Base"), "[Alex] §8[§bUltimateHomes§8]§r §aHome base was set in world.");
		YamlConfiguration data = load("playerdata/" + Bukkit.getOfflinePlayer("Alex").getUniqueId() + ".yml");
		// Expects 5.5 70 -3.2 to be stored as 5 70 -4, the block holding the position; getInt
		// would truncate a stored -3.2 to -3, so the value must be floored when saved.
		assertEquals("5 70 -4 world", data.getInt("homes.base.x") + " " + data.getInt("homes.base.y") + " " + data.getInt("homes.base.z") + " " + data.getString("homes.base.world"));
	}

	@Test
	void sethomeLimitsAndRefusals() {
		// Sam holds max.1, max.2 and max.3, and has max.9 set false; the next lines expect a limit
		// of 3, so the highest node set true counts and a false one does not.
		run("join Alex", "join Sam", "perm Sam ultimatehomes.sethome.max.2", "perm Sam ultimatehomes.sethome.max.3", "perm Sam ultimatehomes.sethome.max.1",
			"perm Sam ultimatehomes.sethome.max.9 false");
		// Alex holds no max node and is expected to be refused at the third name, with a limit of
		// 1.
		assertHas(run("Alex /sethome", "Alex /sethome base", "Alex /sethome two"), "Your home was set", "Home base was set", "Your limit is 1.");
		assertHas(run("Sam /sethome a", "Sam /sethome b", "Sam /sethome c", "Sam /sethome d"), "Home c was set", "Your limit is 3.");
		// As op, Alex passes the limit and may set the unnamed home again. A duplicate name, a
		// name with other characters, too many words and a console sender are each expected to be
		// refused.
		assertHas(run("op Alex", "Alex /sethome two", "Alex /sethome base", "Alex /sethome", "Alex /sethome b@d", "Alex /sethome a b", "sethome"),
			"Home two was set", "already have a home called base.", "Your home was set", "b@d may only hold letters and digits. Try bd.", "Usage: /sethome", "Only players can set homes.");
	}

	@Test
	void homeTeleportsOpAtOnce() {
		// The home stored as block 5 70 5 is expected to be reached at 5.5 70.0 5.5, the block
		// centre, with no warmup for an op.
		assertHas(run("join Alex", "move Alex world 5 70 5", "Alex /sethome base", "move Alex world 40 64 40", "op Alex", "Alex /home base"),
			"Alex is now at world 5.5 70.0 5.5", "Teleported to base: world 5 70 5.");
	}

	@Test
	void homeWarmupOthersAndMissing() {
		run("join Alex", "join Sam", "Sam /sethome base", "Alex /sethome");
		// The move to 0.7 65 0.2 is expected not to cancel the warmup.
		String warmup = run("Alex /home", "move Alex world 0.7 65 0.2");
		assertHas(warmup, "Teleporting in 3 seconds.");
		// A false command result makes the server print /home as a usage line, so its absence
		// shows /home answered true.
		assertFalse(warmup.contains("[Alex] /home"), "a usage line after the answer");
		// The teleport is due 60 ticks after /home: nothing may appear after 59 ticks, and it must
		// appear on the 60th.
		assertFalse(ticks(59).contains("Welcome"));
		assertHas(ticks(1), "Alex is now at world 0.5 64.0 0.5", "Welcome home: world 0 64 0.");
		// Until Alex is given home.other, the other player's home is refused; warmup.bypass then
		// makes the teleport immediate.
		assertHas(run("Alex /home Sam base", "perm Alex ultimatehomes.home.other", "perm Alex ultimatehomes.warmup.bypass", "Alex /home Sam base",
				"Alex /home Nobody base", "Alex /home Sam nope", "Alex /home nope", "Alex /home a b c"),
			"You do not have permission", "Teleported to Sam's home base", "Nobody has never played here.", "Sam has no home called nope.",
			"You have no home called nope.", "Usage: /home");
	}

	@Test
	void moveToAnotherBlockCancelsWarmup() {
		run("join Alex", "Alex /sethome", "move Alex world 9 64 9", "Alex /sethome base");
		// Moving from 9 64 9 to 30 64 30 during the warmup is expected to cancel it.
		assertHas(run("Alex /home", "move Alex world 30 64 30"), "Teleporting in 3 seconds.", "teleport was cancelled.");
		ticks(20);
		run("Alex /home base");
		// The cancelled task would fall due 60 ticks after the first /home, 40 ticks into these
		// 59, so no teleport may appear; the second warmup ends on the tick after.
		assertFalse(ticks(59).contains("is now at"), "the cancelled warmup still teleported");
		assertHas(ticks(1), "Teleported to base");
	}

	@Test
	void homesListsHomes() {
		// The newline right after home shows no further name follows; base is expected before
		// home.
		assertHas(run("join Alex", "Alex /homes", "Alex /sethome base", "Alex /sethome", "Alex /homes"),
			"You have no homes yet.", "[Alex] §8[§bUltimateHomes§8]§r §7Your homes (2): §bbase§7, §bhome\n");
	}

	@Test
	void delhomeDeletesHome() {
		String out = run("join Alex", "Alex /sethome base", "Alex /delhome base", "Alex /delhome base");
		assertHas(out, "Deleted home base.", "You have no home called base.");
		// The refused second delete must not also print the usage line that a false command result
		// adds.
		assertFalse(out.contains("[Alex] /delhome"), "a usage line after the answer");
		assertNull(load("playerdata/" + Bukkit.getOfflinePlayer("Alex").getUniqueId() + ".yml").get("homes.base"));
	}

	@Test
	void homesAndDelhomeOfOthers() {
		run("join Alex", "join Sam", "Sam /sethome base");
		// The first two refusals come before the permissions are granted; after base is deleted,
		// Sam is expected to have no homes.
		assertHas(run("Alex /homes Sam", "Alex /delhome Sam base", "perm Alex ultimatehomes.homes.other", "perm Alex ultimatehomes.delhome.other",
				"Alex /homes Sam", "Alex /homes Nobody", "Alex /homes a b", "Alex /delhome Sam nope", "Alex /delhome Sam base", "Alex /homes Sam",
				"Alex /delhome Nobody base", "Alex /delhome a b c"),
			"You do not have permission", "You do not have permission", "Homes of Sam (1): §bbase", "Nobody has never played here.", "Usage: /homes",
			"Sam has no home called nope.", "Deleted home base of Sam.", "Sam has no homes.", "Nobody has never played here.", "Usage: /delhome");
	}

	@Test
	void ultimateHomesMenuHelpAuthorReload() {
		// /ultimatehomes is expected to reach the same command as uh, and author and reload to
		// work from the console too.
		assertHas(run("join Alex", "Alex /uh", "Alex /ultimatehomes help", "uh author", "uh reload"),
			"[Alex] §f§m+----+§r§b§lUltimateHomes", "[Alex] §bUltimateHomes Commands:", "developed by ExampleDev", "Reloaded lang.yml and settings.yml.");
	}

	@Test
	void reloadNeedsPermissionAndRereadsSettings() throws IOException {
		// Editing the file alone changes nothing until a reload.
		edit("settings.yml", "warmup", 0);
		// Alex lacks the reload node, so the warmup of 3 stays in force.
		assertHas(run("join Alex", "Alex /sethome", "Alex /uh reload", "Alex /home"), "You do not have permission", "Teleporting in 3 seconds.");
		// The move cancels the pending warmup; after the reload, the warmup of 0 teleports at
		// once.
		assertHas(run("move Alex world 9 64 9", "perm Alex ultimatehomes.reload", "Alex /uh reload", "Alex /home"), "cancelled", "Reloaded", "Welcome home");
	}

	@Test
	void reloadKeepsEditsAddsMissingAndDropsUnknownKeys() throws IOException {
		edit("lang.yml", "command.reloaded", "Done");
		// Removes a key. The reload is expected to restore its default, keep the edited key and
		// drop the unknown old.key.
		edit("lang.yml", "command.home.warmup", null);
		edit("lang.yml", "old.key", "x");
		run("uh reload");
		YamlConfiguration lang = load("lang.yml");
		assertEquals("Done", lang.getString("command.reloaded"));
		assertEquals("&7Teleporting in %arg1 seconds. Do not move.", lang.getString("command.home.warmup"));
		assertFalse(lang.contains("old"));
		Path settings = Paths.get("plugins/UltimateHomes/settings.yml");
		// Not valid YAML; the reload must leave the file byte for byte as written.
		Files.write(settings, "warmup: [5\n".getBytes(StandardCharsets.UTF_8));
		run("uh reload");
		assertEquals("warmup: [5\n", new String(Files.readAllBytes(settings), StandardCharsets.UTF_8), "a file that is not YAML was written over");
	}

	@Test
	void respawnAtHomeOnlyWhenSet() throws IOException {
		run("join Alex", "move Alex world 7 64 7", "Alex /sethome");
		// respawnAtHome is off by default, so the respawn goes to spawn at 0 64 0.
		assertHas(run("respawn Alex"), "Alex is now at world 0.0 64.0 0.0");
		edit("settings.yml", "respawnAtHome", true);
		// The home at 7 64 7 is reached at its block centre.
		assertHas(run("uh reload", "respawn Alex"), "Alex is now at world 7.5 64.0 7.5");
	}

	@Test
	void messagesWithoutPrefix() throws IOException {
		edit("settings.yml", "messagePrefix", false);
		// With messagePrefix false, each message starts right after the player tag.
		assertHas(run("uh reload", "join Alex", "Alex /sethome", "Alex /homes"), "[Alex] §aYour home was set", "[Alex] §7Your homes (1): §bhome\n");
	}

	@Test
	void missingLangKeyIsReported() throws IOException {
		edit("lang.yml", "command.homes.noHomes", null);
		// Expects a console report naming the key and a generic error sent to the player.
		assertHas(run("uh reload", "join Alex", "Alex /homes"),
			"Unable to locate language key command.homes.noHomes", "[Alex] §cUltimateHomes encountered an unexpected language error");
	}

	@Test
	void saveConfigsWritesBothFiles() {
		// Changes only the in-memory configurations; saveConfigs must write both to disk.
		plugin.lang.set("prefix", "[UH]");
		plugin.settings.set("warmup", 9);
		// Drops earlier output, so only the save message is checked.
		text();
		plugin.saveConfigs();
		assertHas(text(), "Saved configuration files.");
		assertEquals("[UH]", load("lang.yml").getString("prefix"));
		assertEquals(9, load("settings.yml").getInt("warmup"));
	}
}
