/*
 * Handles the ultimatehomes command. Anything other than exactly one argument prints a menu, and
 * one argument is dispatched to help, author or reload. Only reload checks a permission, and it
 * calls the plugin's reloadConfigs before it confirms. The menu, help and author texts are
 * hard-coded with ChatColor, while the permission and reload messages come from plugin.lang.
 */
package com.pridavex.UH.Commands;

import com.pridavex.UH.Base.Main;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class UltimateHomesCommand implements CommandExecutor {
	
	Main plugin;
	  
	  public UltimateHomesCommand(Main instance) {
	    this.plugin = instance;
	  }
	  
	  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
	    if (cmd.getLabel().equalsIgnoreCase("ultimatehomes"))
	    {
	      // With no arguments or more than one, the menu is shown and false is returned, so Bukkit
	      // also prints the command's usage.
	      if ((args.length == 0) || (args.length > 1)) {
	        // The empty strings force String concatenation between adjacent ChatColor values;
	        // RESET clears the strikethrough before the bold title.
	        sender.sendMessage(ChatColor.WHITE + "" + ChatColor.STRIKETHROUGH + "+----+" + ChatColor.RESET + 
	          ChatColor.AQUA + "" + ChatColor.BOLD + "UltimateHomes" + ChatColor.RESET + ChatColor.STRIKETHROUGH + "+----+");
	        sender.sendMessage(ChatColor.DARK_AQUA + "Commands:");
	        sender.sendMessage(ChatColor.GRAY + "/uh help");
	        sender.sendMessage(ChatColor.GRAY + "/uh author");
	        sender.sendMessage(" ");
	        sender.sendMessage(ChatColor.DARK_AQUA + "Need help?");
	        sender.sendMessage(ChatColor.GRAY + "https://chat.example/invite");
	        sender.sendMessage(ChatColor.WHITE + "" + ChatColor.STRIKETHROUGH + "+----------------------+");
	        return false;
	      }
	      // Subcommand names are matched case-insensitively.
	      if (args[0].equalsIgnoreCase("help"))
	      {
	        sender.sendMessage(ChatColor.WHITE + "" + ChatColor.STRIKETHROUGH + "+-----------------------------+");
	        sender.sendMessage(ChatColor.AQUA + "UltimateHomes Commands:");
	        sender.sendMessage(ChatColor.GRAY + "/sethome [name]");
	        sender.sendMessage(ChatColor.GRAY + "/home [name] || <player> <name>");
	        sender.sendMessage(ChatColor.GRAY + "/delhome [name] || <player> <name>");
	        sender.sendMessage(ChatColor.GRAY + "/homes [player]");
	        sender.sendMessage(ChatColor.GRAY + "/uh reload");
	        sender.sendMessage(ChatColor.DARK_GRAY + "<required> [optional] | or |");
	        sender.sendMessage(ChatColor.WHITE + "" + ChatColor.STRIKETHROUGH + "+-----------------------------+");
	        return true;
	      }
	      // Prints credit and contact lines, with no permission required.
	      if (args[0].equalsIgnoreCase("author"))
	      {
	        sender.sendMessage(ChatColor.WHITE + "UltimateHomes is developed by ExampleDev, find him here:");
	        sender.sendMessage(ChatColor.GRAY + "Discord: " + ChatColor.DARK_GRAY + "https://chat.example/invite");
	        sender.sendMessage(ChatColor.GRAY + "SpigotMC: " + ChatColor.DARK_GRAY + "https://profiles.example/members/exampledev");
	        return true;
	      }
	      else if (args[0].equalsIgnoreCase("reload"))
	      {
	        // Reload is the only subcommand here that checks a permission.
	        if (!sender.hasPermission("ultimatehomes.reload"))
	        {
	          sender.sendMessage(this.plugin.lang("command.noPermission"));
	          return true;
	        }
	        // Configs are reloaded before the confirmation message is sent.
	        this.plugin.reloadConfigs();
	        sender.sendMessage(this.plugin.lang("command.reloaded"));
	        return true;
	      }
	    }
	    // Returned for an unrecognised single argument or a different label, so Bukkit shows the
	    // usage text.
	    return false;
	  }
}
