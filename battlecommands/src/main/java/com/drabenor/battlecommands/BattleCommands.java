package com.drabenor.battlecommands;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class BattleCommands extends JavaPlugin implements Listener{
	
	Plugin p;
	
	//The file that holds the blocked commands.
	File bfile = new File("plugins/BattleCommands", "commands.yml");
	
	//Load commands.yml as configuration.
	FileConfiguration commands = YamlConfiguration.loadConfiguration(bfile);
	
	/**
	 * Registers this class as its own listener, writes config.yml and commands.yml if they are
	 * missing, then rereads commands.yml so the copy loaded when the object was built is replaced.
	 */
	@Override
	public void onEnable() {
		getServer().getPluginManager().registerEvents(this, this);
		getServer().getLogger().info("-----------------------------");
		getServer().getLogger().info("");
		getServer().getLogger().info("    Check www.serverco.example SSD Minecraft Servers!   ");
		getServer().getLogger().info("");
		getServer().getLogger().info("    BattleCommands By ExampleDev has been Enabled!   ");
		getServer().getLogger().info("");
		getServer().getLogger().info("-----------------------------");
		//Create and set the defaults for the config file.
		getConfig().options().copyDefaults(true);
		// Bukkit's saveDefaultConfig copies the bundled config.yml only when none exists, so an
		// edited file is kept.
		saveDefaultConfig();
		//Check if commands.yml already exists.
		if (!bfile.exists()) {
			//Try to save the default command to the commands.yml
			try {
				//Create the commmands.yml
				bfile.createNewFile();
				//Just some base commands. Change them later if needed.
				List<String> listOfStrings =
				    Arrays.asList("/pl", "/plugins" ,"/op");

				//Set the commands.yml's blocked-commands to the commands listed in listOfStrings.
				getBlacklist().set("blocked-commands", listOfStrings);

				//Save the config to commands.yml
				saveBlacklist();
			}
			//If it fails to create commands.yml
			catch (IOException e) {
				getServer().getLogger().severe("Could not create blacklist.yml or already exists.");
			}
		}
		//give "commands" the configuration as commands.yml
		commands = YamlConfiguration.loadConfiguration(bfile);
	}
			//Get, save and reload the blacklist in commands.yml
		    public FileConfiguration getBlacklist() { return commands; }
		 
		    /**
		     * A failed write is logged and swallowed, and the in-memory list still holds the new
		     * values.
		     */
		    public void saveBlacklist() {
		        try { commands.save(bfile); }        
		        catch (IOException ex) { getServer().getLogger().severe("Could not save blacklist.yml"); }
		    } 
		     
		    /**
		     * Replaces the object rather than refilling it, so a reference taken earlier from
		     * getBlacklist keeps the old list.
		     */
		    public void reloadBlacklist() {commands =  YamlConfiguration.loadConfiguration(bfile);}


	@Override
	public void onDisable() {
		getLogger().info("BattleCommands has been disabled!");
	}
	
	//What happens when someone does a command.
	@SuppressWarnings("deprecation")
	@EventHandler
	public void playerKick(final PlayerCommandPreprocessEvent event){		
		//Get the player who did command
		final Player p = event.getPlayer();
		//Get the EXACT command!
		String command = event.getMessage();
		//Check if player is op or has the battlecommands.bypass permission (To allow staff to use some OP only commands)
		if(isBlocked(command) && (!p.hasPermission("battlecommands.bypass") && !p.isOp())){
			// "&" becomes the section sign that Minecraft reads as a colour code, and %player%
			// becomes the display name.
			String message = getConfig().getString("broadcast-message");
			message = message.replaceAll("&", "§");
			message = message.replaceAll("%player%", p.getDisplayName());
			String prefix = getConfig().getString("prefix");
			prefix = prefix.replaceAll("&", "§");
			// Sent before the kick, so the offender is still online and receives it too.
			Bukkit.broadcastMessage(prefix + message);
			String m = getConfig().getString("block-message");
			m = m.replaceAll("&", "§");
			// Turns the two characters backslash and n written in config.yml into a real line
			// break on the kick screen.
			m = m.replace("\\n", "\n");
			p.kickPlayer(m);
			// Cancelling keeps the command from running even though the player has already been
			// kicked.
			event.setCancelled(true);
				}
		}
	//Check a command against blocked-commands, ignoring case, arguments and plugin prefixes.
	private boolean isBlocked(String message) {
		// The root locale keeps lower-casing the same on every server language. For example,
		// "/bukkit:PL x" becomes "/bukkit:pl x". Its label "/bukkit:pl" holds a colon, so the text
		// is rebuilt as "/pl x", which matches the entry "/pl".
		String cmd = message.trim().toLowerCase(Locale.ROOT);
		int space = cmd.indexOf(' ');
		String label = space == -1 ? cmd : cmd.substring(0, space);
		// Only the first colon counts, so "/a:b:c" becomes "/b:c". A colon in the arguments is
		// ignored because only the label is searched.
		int colon = label.indexOf(':');
		if (colon != -1) {
			cmd = "/" + cmd.substring(colon + 1);
		}
		for (String entry : getBlacklist().getStringList("blocked-commands")) {
			// Entries are trimmed and lower-cased but keep any plugin prefix, so an entry like
			// "/bukkit:pl" does not match.
			String blocked = entry.trim().toLowerCase(Locale.ROOT);
			if (blocked.isEmpty()) {
				continue;
			}
			// This is a whole-word match: "/pl" blocks "/pl" and "/pl x" but not "/plugins" or
			// "/plx".
			if (cmd.equals(blocked) || cmd.startsWith(blocked + " ")) {
				return true;
			}
		}
		return false;
	}
	//Command processing
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
		final Player p = sender instanceof Player ? (Player) sender : null;
		if(cmd.getName().equalsIgnoreCase("battlecommands")){
			if(sender instanceof Player){
	        	
	        	//If only /battlecommands then show help
	        if (args.length == 0){      	
	 	        p.sendMessage("§7--==[+] " + getConfig().getString("prefix").replaceAll("&", "§") + "§7[+]==--");
	 	        p.sendMessage("§7Author: §9ExampleDev @ ServerCo");
	 	        p.sendMessage("");
	 	        p.sendMessage("§7----- §9Commands §7-----");
	 	        p.sendMessage("§7/battlec §8- §9Shows this menu");
	 	        p.sendMessage("§7/battlec reload §8- §9Reloads the plugin!");
	 	        p.sendMessage("§7/battlec list §8- §9Shows the blocked commands list!");
	 	        p.sendMessage("§7--==[+] " + getConfig().getString("prefix").replaceAll("&", "§") + "§7[+]==--");

	        } else if (args[0].equalsIgnoreCase("list")){
	        	if(sender.hasPermission("battlecommands.list") || sender.isOp()){
	        		p.sendMessage(getConfig().getString("prefix").replaceAll("&", "§") + "The following commands are blocked: " + getBlacklist().getString("blocked-commands"));
	        		return true;
	        	} else { p.sendMessage(getConfig().getString("prefix").replaceAll("&", "§") + "§cYou can not use this command!");
	        		}
	    			return false;  
            
	        } else if (args[0].equalsIgnoreCase("reload")){
	        	if(sender.hasPermission("battlecommands.reload") || sender.isOp()){
	    			getConfig().options();
        			// In Bukkit, reloadConfig rereads config.yml and takes the bundled file as
        			// defaults, so keys removed from config.yml still resolve to their bundled
        			// values.
        			reloadConfig();
        			// This recreates config.yml from the jar only if it was deleted.
        			saveDefaultConfig();
        			reloadBlacklist();
        			// Writes the reloaded list straight back, so commands.yml is rewritten by the
        			// YAML dumper.
        			saveBlacklist();
        			sender.sendMessage(getConfig().getString("prefix").replaceAll("&", "§") + getConfig().getString("reload-message").replaceAll("&", "§"));
        			return true;}
	        	else {     
	        		sender.sendMessage(getConfig().getString("prefix").replaceAll("&", "§") + getConfig().getString("no-permission-to-reload-message").replaceAll("&", "§"));
	        		return false;
				    }
	           
	        } else if (!args[0].equalsIgnoreCase(label)){   
	        		p.sendMessage("§7--==[+] " + getConfig().getString("prefix").replaceAll("&", "§") + "§7[+]==--");
		 	        p.sendMessage("§7Author: §9ExampleDev @ ServerCo");
		 	        p.sendMessage("");
		 	        p.sendMessage("§7----- §9Commands §7-----");
		 	        p.sendMessage("§7/battlec §8- §9Shows this menu");
		 	        p.sendMessage("§7/battlec reload §8- §9Reloads the plugin!");
		 	        p.sendMessage("§7/battlec list §8- §9Shows the blocked commands list!");
		 	        p.sendMessage("§7--==[+] " + getConfig().getString("prefix").replaceAll("&", "§") + "§7[+]==--");
	        } 
		}
	}
		return false;
}
}
