/*
 * Handles the sethome command by choosing how many homes the player may own and then having
 * createHome save their current position under a lowercased name. Ops and holders of the unlimited
 * permission get 1000000, others get the largest N among their granted ultimatehomes.sethome.max.N
 * permissions, and anyone with neither gets 1. The limit is stored per UUID in maximumHomes, which
 * createHome reads, so it must be written before each createHome call. With no argument the home
 * is named "home", and the stored limit is raised by one around that call and then restored.
 */
package com.pridavex.UH.Commands;

import com.pridavex.UH.Base.Main;
import com.pridavex.UH.Base.UserDataHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.permissions.PermissionAttachmentInfo;

public class SethomeCommand implements CommandExecutor {
	
	Main plugin;
	  
	  public SethomeCommand(Main instance) {
	    this.plugin = instance;
	  }
	  
	  /**
	   * Limits keyed by UUID string; createHome reads the entry for the player, so it has to be
	   * set before that call.
	   */
	  public HashMap<String, Integer> maximumHomes = new HashMap<>();
	  /**
	   * Reset to false on each command and set to true only once a max.N permission has been
	   * found.
	   */
	  public HashMap<String, Boolean> foundPermission = new HashMap<>();
	  
	  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
	    if (cmd.getLabel().equalsIgnoreCase("sethome")) {
	      if (!(sender instanceof Player)) {
	        sender.sendMessage(this.plugin.lang("command.sethome.invalidSender"));
	        return true;
	      }
	      if (!sender.hasPermission("ultimatehomes.sethome")) {
	        sender.sendMessage(this.plugin.lang("command.noPermission"));
	        return true;
	      }
	      // Accepts zero arguments for the default home or one for a named home.
	      if (args.length > 1) {
	        sender.sendMessage(this.plugin.lang("command.sethome.usage"));
	        return true;
	      }
	      Player player = (Player)sender;
	      // Drops any limit left over from an earlier run so it can't be reused for this player.
	      this.maximumHomes.remove(player.getUniqueId().toString());
	      this.foundPermission.put(player.getUniqueId().toString(), false);
	      if ((player.hasPermission("ultimatehomes.sethome.unlimited")) || (player.isOp())) {
	        this.maximumHomes.put(player.getUniqueId().toString(), 1000000);
	        if (args.length == 0)
	        {
	          createHome(player, "home");
	          return true;
	        }
	        createHome(player, args[0].toLowerCase());
	        return true;
	      }
	      List<Integer> perms = new ArrayList<>();
	      for (PermissionAttachmentInfo p : player.getEffectivePermissions()) {
	        // Only permissions granted as true and matching the exact pattern count; for example
	        // max.5 and max.12 give the list [5, 12].
	        if (p.getValue() && p.getPermission().toString().matches("ultimatehomes\\.sethome\\.max\\.[0-9]+"))
	        {
	          // Removing the prefix leaves only the digits, which are parsed as the limit.
	          perms.add(Integer.parseInt(p.getPermission().toString().toLowerCase().replaceAll("ultimatehomes.sethome.max.", "")));
	        }
	      }
	      if (perms.size() != 0)
	      {
	        Integer[] permArray = new Integer[perms.size()];
	        permArray = perms.toArray(permArray);
	        // The highest granted value wins; with [5, 12] the limit is 12.
	        int sethomeLimit = largest(permArray);
	        this.maximumHomes.put(player.getUniqueId().toString(), sethomeLimit);
	        this.foundPermission.put(player.getUniqueId().toString(), true);
	        if (args.length == 0)
	        {
	          // one extra slot while setting the default home
	          this.maximumHomes.put(player.getUniqueId().toString(), sethomeLimit + 1);
	          createHome(player, "home");
	          // Resets the stored limit to the permission value after the default home is created.
	          this.maximumHomes.put(player.getUniqueId().toString(), sethomeLimit);
	          return true;
	        }
	        createHome(player, args[0].toLowerCase());
	        
	        return true;
	      }
	      // Reached only when no max.N permission was found, so the limit falls back to one home.
	      if (!this.foundPermission.get(player.getUniqueId().toString()))
	      {
	        this.maximumHomes.put(player.getUniqueId().toString(), 1);
	        if (args.length == 0)
	        {
	          // Applies the same one-extra-slot rule for the default home, using 2 and then
	          // restoring 1.
	          this.maximumHomes.put(player.getUniqueId().toString(), 2);
	          createHome(player, "home");
	          this.maximumHomes.put(player.getUniqueId().toString(), 1);
	          return true;
	        }
	        createHome(player, args[0].toLowerCase());
	        return true;
	      }
	    }
	    // Returned only when the label isn't sethome, and Bukkit then shows the command's usage.
	    return false;
	  }
	  
	  public void createHome(Player player, String name)
	  {
	    UserDataHandler user = new UserDataHandler(player.getUniqueId());
	    // The count leaves out an existing "home" entry; with a limit of 2, homes {home, a} count
	    // as 1 and are allowed, while {a, b} count as 2 and are refused.
	    if (user.getUserFile().getConfigurationSection("homes").getKeys(false).size() - (user.getUserFile().getConfigurationSection("homes").getKeys(false).contains("home") ? 1 : 0) >= this.maximumHomes.get(player.getUniqueId().toString()))
	    {
	      player.sendMessage(this.plugin.lang("command.sethome.noMoreHomes").replaceAll("&", "§").replaceAll("%arg1", String.valueOf(this.maximumHomes.get(player.getUniqueId().toString()))));
	      return;
	    }
	    // An existing name is refused, except "home", which is overwritten in place.
	    if ((user.getUserFile().getConfigurationSection("homes").getKeys(false).contains(name)) && (!name.equalsIgnoreCase("home")))
	    {
	      player.sendMessage(this.plugin.lang("command.sethome.nameAlreadyExists").replaceAll("&", "§").replaceAll("%arg1", name));
	      return;
	    }
	    // Names may contain only ASCII letters and digits, and the message suggests a stripped
	    // form; for example "my-base" suggests "mybase".
	    if (!name.matches("[a-zA-Z0-9]+"))
	    {
	      player.sendMessage(this.plugin.lang("command.sethome.nonAlphanumeric").replaceAll("&", "§").replace("%arg1", name).replaceAll("%arg2", name.replaceAll("[^a-zA-Z0-9]", "")));
	      
	      return;
	    }
	    // Position is stored as whole block coordinates, the facing as float yaw and pitch, and
	    // the world by its name.
	    user.getUserFile().createSection("homes." + name);
	    user.getUserFile().set("homes." + name + ".x", player.getLocation().getBlockX());
	    user.getUserFile().set("homes." + name + ".y", player.getLocation().getBlockY());
	    user.getUserFile().set("homes." + name + ".z", player.getLocation().getBlockZ());
	    user.getUserFile().set("homes." + name + ".yaw", player.getLocation().getYaw());
	    user.getUserFile().set("homes." + name + ".pitch", player.getLocation().getPitch());
	    user.getUserFile().set("homes." + name + ".world", player.getLocation().getWorld().getName());
	    // Writes the file so the new home persists beyond this handler object.
	    user.saveUserFile();
	    // The default name and custom names use different confirmation messages.
	    if (name.equals("home"))
	    {
	      player.sendMessage(this.plugin.lang("command.sethome.createdHome").replaceAll("&", "§").replaceAll("%arg1", name).replaceAll("%arg2", player.getWorld().getName()));
	      
	      return;
	    }
	    player.sendMessage(this.plugin.lang("command.sethome.createdNamedHome").replaceAll("&", "§").replaceAll("%arg1", name).replaceAll("%arg2", player.getWorld().getName()));
	  }
	  
	  /**
	   * Returns the maximum of the array; it needs at least one element, which the caller makes
	   * sure of by checking that the list isn't empty.
	   */
	  public int largest(Integer[] permArray)
	  {
	    int max = permArray[0];
	    for (int i = 1; i < permArray.length; i++) {
	      if (permArray[i] > max) {
	        max = permArray[i];
	      }
	    }
	    return max;
	  }
}
