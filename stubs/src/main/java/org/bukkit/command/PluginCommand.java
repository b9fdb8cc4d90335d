// Stand-in for the Bukkit API: a command of a plug-in's plugin.yml, handed to its executor.
package org.bukkit.command;

public final class PluginCommand extends Command {
	private CommandExecutor executor;

	public PluginCommand(String name) { super(name); }

	public void setExecutor(CommandExecutor executor) { this.executor = executor; }

	/**
	 * Skips Bukkit's permission check before the executor.
	 */
	@Override
	public boolean execute(CommandSender sender, String commandLabel, String[] args) {
		// A false answer sends the usage; plugin.yml sets none, so it is /NAME.
		boolean success = executor.onCommand(sender, this, commandLabel, args);
		if (!success) sender.sendMessage("/" + getLabel());
		return success;
	}
}
