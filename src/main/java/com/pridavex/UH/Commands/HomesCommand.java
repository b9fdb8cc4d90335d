/*
 * Handles the homes command by listing home names stored in a player's data file, either the
 * sender's own or, with one argument and an extra permission, another known player's. Names come
 * from the keys directly under the "homes" section, read through UserDataHandler. Each name is
 * prefixed with a configured color code and joined with a configured separator, then put into a
 * language template along with the count. Console senders and players without permission get a
 * message only, any other argument count gets the usage text, and every path returns true.
 */
package com.pridavex.UH.Commands;

import com.pridavex.UH.Base.Main;
import com.pridavex.UH.Base.UserDataHandler;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class HomesCommand implements CommandExecutor {
	
	Main plugin;
	  
	  public HomesCommand(Main instance) {
	    this.plugin = instance;
	  }
	  
	  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
	    // Only acts when the label is "homes"; any other label skips straight to the final return
	    // true.
	    if (cmd.getLabel().equalsIgnoreCase("homes"))
	    {
	      if (!(sender instanceof Player)) {
	        sender.sendMessage(this.plugin.lang("command.homes.invalidSender"));
	        return true;
	      }
	      if (!sender.hasPermission("ultimatehomes.homes")) {
	        sender.sendMessage(this.plugin.lang("command.noPermission"));
	        return true;
	      }
	      Player player = (Player)sender;
	      // Fetched once because both listing branches use the same separator.
	      String separator = this.plugin.lang("command.homes.homeListSeparator");
	      switch (args.length)
	      {
	      case 0: 
	      {
	        UserDataHandler user = new UserDataHandler(player.getUniqueId());
	        // A player with no keys under "homes" gets the noHomes message and no list is built.
	        if (user.getUserFile().getConfigurationSection("homes").getKeys(false).size() == 0) {
	          player.sendMessage(this.plugin.lang("command.homes.noHomes"));return true;
	        }
	        StringBuilder homes = new StringBuilder();
	        // The counter tracks the position in the key set so the last name is written without a
	        // trailing separator; for keys a, b, c the result is color+a+sep+color+b+sep+color+c.
	        int counter = 0;
	        for (String s : user.getUserFile().getConfigurationSection("homes").getKeys(false))
	        {
	          counter++;
	          if (counter >= user.getUserFile().getConfigurationSection("homes").getKeys(false).size())
	          {
	            homes.append(this.plugin.lang("command.homes.homeListColor") + s);
	            break;
	          }
	          homes.append(this.plugin.lang("command.homes.homeListColor") + s + separator);
	        }
	        // %arg1 gets the home count and %arg2 the joined list, with each & turned into § so
	        // the color codes from the language file render in chat.
	        player.sendMessage(this.plugin.lang("command.homes.homes")
	          .replaceAll("%arg1", String.valueOf(user.getUserFile().getConfigurationSection("homes").getKeys(false).size()))
	          .replaceAll("%arg2", homes.toString().replaceAll("&", "§")));
	        break;
	      }
	      case 1: 
	    	// Listing someone else's homes needs this permission on top of ultimatehomes.homes.
	    	if (!sender.hasPermission("ultimatehomes.homes.other")) {
	        sender.sendMessage(this.plugin.lang("command.noPermission"));
	        return true;
	    	}
	        // Names that have never joined the server fall through to the unknownPlayer message
	        // below.
	        if (Bukkit.getOfflinePlayer(args[0]).hasPlayedBefore())
	        {
	          UserDataHandler userOther = new UserDataHandler(Bukkit.getOfflinePlayer(args[0]).getUniqueId());
	          if (userOther.getUserFile().getConfigurationSection("homes").getKeys(false).size() == 0)
	          {
	            player.sendMessage(this.plugin.lang("command.homes.noHomesOther").replaceAll("%arg1", args[0]));
	            
	            return true;
	          }
	          StringBuilder homesOther = new StringBuilder();
	          int counter = 0;
	          for (String s : userOther.getUserFile().getConfigurationSection("homes").getKeys(false))
	          {
	            counter++;
	            if (counter >= userOther.getUserFile().getConfigurationSection("homes").getKeys(false).size())
	            {
	              homesOther.append(this.plugin.lang("command.homes.homeListColor") + s);
	              break;
	            }
	            homesOther.append(this.plugin.lang("command.homes.homeListColor") + s + separator);
	          }
	          // %arg1 uses the name stored for the offline player rather than the typed argument,
	          // so its capitalisation may differ from what was entered.
	          player.sendMessage(this.plugin.lang("command.homes.homesOther").replaceAll("&", "§")
	            .replaceAll("%arg1", Bukkit.getOfflinePlayer(args[0]).getName())
	            .replaceAll("%arg2", String.valueOf(userOther.getUserFile().getConfigurationSection("homes").getKeys(false).size()))
	            .replaceAll("%arg3", homesOther.toString().replaceAll("&", "§")));
	          break;
	        }
	        player.sendMessage(this.plugin.lang("command.homes.unknownPlayer").replaceAll("&", "§").replace("%arg1", args[0]));
	        break;
	      // Two or more arguments only show the usage text.
	      default:
	        player.sendMessage(this.plugin.lang("command.homes.usage").replaceAll("&", "§"));
	        break;
	      }
	    }
	    
	    return true;
	  }
}
