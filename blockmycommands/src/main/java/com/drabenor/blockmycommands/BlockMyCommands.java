/*
 * Blocks listed slash commands for players without a bypass right, and adds a /bmc command that
 * shows help, lists the blocked entries or reloads settings. On enable it registers itself as the
 * listener, writes the default config, creates blacklist.yml with three starter entries if the
 * file is absent, and then loads that file. Each command a player types reaches onCommand(event),
 * which calls isBlacklisted. Both the typed text and every list entry pass through
 * normalizeCommand, so they are compared in one form. The blacklist field is shared state:
 * onEnable and reloadBlacklist replace it, and the check and the list output read it.
 */
package com.drabenor.blockmycommands;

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

public class BlockMyCommands extends JavaPlugin implements Listener{

	
	Plugin plugin;
	
	/**
	 * The path is relative to the server's working directory rather than built from getDataFolder.
	 */
	File bfile = new File("plugins/BlockMyCommands", "blacklist.yml");
	/**
	 * Loaded when the object is constructed, then loaded again at the end of onEnable, after the
	 * file may have been created.
	 */
	FileConfiguration blacklist = YamlConfiguration.loadConfiguration(bfile);
	
	public void onEnable(){
		Bukkit.getServer().getPluginManager().registerEvents(this, this);
		
		 Bukkit.getServer().getLogger().info("-----------------------------");
		 Bukkit.getServer().getLogger().info("");
		 Bukkit.getServer().getLogger().info("    Check www.hostingco.example SSD Minecraft Servers!   ");
		 Bukkit.getServer().getLogger().info("");
		 Bukkit.getServer().getLogger().info("-----------------------------");

		 Bukkit.getServer().getLogger().info("");

		 Bukkit.getServer().getLogger().info("    BlockMyCommands By PluginDev has been Enabled!   ");
		 Bukkit.getServer().getLogger().info("");
		 Bukkit.getServer().getLogger().info("-----------------------------");
		
		// Copies default keys into the loaded config and writes it out, so lookups such as prefix
		// and block-message have values.
		getConfig().options().copyDefaults(true);
		saveConfig();
		//Creates the blacklist.yml if it's not made already.
			if(!bfile.exists()) {try {
				//If it doesn't exist it creates it
				bfile.createNewFile();
				//Adds the /pl, /plugins, and /help commands to the command blacklist to start people off.
				List<String> listOfStrings
				  = Arrays.asList("/pl", "/plugins", "/help");
				// This runs only when the file was just created, so an existing list is never
				// overwritten here.
				getBlacklist().set("blacklist-commands", listOfStrings);
				saveBlacklist();
				//Catches an exception if that occurs.
			} catch (IOException e) {Bukkit.getServer().getLogger().severe("Could not create blacklist.yml or already exists.");
		}
			}
			//Loads up the blacklist.yml.
			 blacklist = YamlConfiguration.loadConfiguration(bfile);
	}
	
	  public FileConfiguration getBlacklist() {
		    return blacklist;
		  }

		  public void saveBlacklist() {
		    try {
		    	blacklist.save(bfile);
		    } catch (IOException ex) {
		      Bukkit.getServer().getLogger().severe("Could not save blacklist.yml");
		    }
		  }
		  public void reloadBlacklist (){
			  blacklist = YamlConfiguration.loadConfiguration(bfile);
		  }
	
	public void onDisable(){
		getLogger().info("BlockMyCommands has been disabled!");
		
	}
	@EventHandler
	public void onCommand(PlayerCommandPreprocessEvent event){
		Player player = event.getPlayer();
		String command = event.getMessage();
		// Ops and holders of bmc.bypass always pass; everyone else is stopped on a match.
		if(isBlacklisted(command)&& (!player.hasPermission("bmc.bypass") && !player.isOp())){
			// The prefix and the message both come from config, with & turned into section-sign
			// colour codes.
			player.sendMessage((getConfig().getString("prefix")).replaceAll("&", "§") + (getConfig().getString("block-message")).replaceAll("&", "§"));
			event.setCancelled(true);
		}
	}

	/**
	 * Takes the typed text and reports whether any list entry matches it. For example, an entry of
	 * /pl matches "/pl", "/PL foo" and "/bukkit:pl", but it does not match "/plugins".
	 */
	private boolean isBlacklisted(String message) {
		String command = normalizeCommand(message);
		for (String entry : getBlacklist().getStringList("blacklist-commands")) {
			String blocked = normalizeCommand(entry);
			// Entries that normalize to nothing or to a lone slash are skipped.
			if (blocked.isEmpty() || blocked.equals("/")) {
				continue;
			}
			// The trailing space limits a prefix match to the whole label, so /pl does not catch
			// /plugins.
			if (command.equals(blocked) || command.startsWith(blocked + " ")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Trims the text, collapses runs of whitespace, lowercases it and removes any namespace from
	 * the label while keeping the arguments. For example, "  /Essentials:Help   me " becomes
	 * "/essentials:help me", which splits into label "essentials:help" and rest " me" and returns
	 * "/help me".
	 */
	private static String normalizeCommand(String input) {
		String s = input.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
		boolean slash = s.startsWith("/");
		if (slash) {
			s = s.substring(1);
		}
		int space = s.indexOf(' ');
		String label = space == -1 ? s : s.substring(0, space);
		String rest = space == -1 ? "" : s.substring(space);
		// lastIndexOf keeps only the part after the final colon, so "a:b:c" becomes "c".
		int colon = label.lastIndexOf(':');
		if (colon != -1) {
			label = label.substring(colon + 1);
		}
		return (slash ? "/" : "") + label + rest;
	}
	  /**
	   * Handles /bmc from players only. With no arguments it shows help; "list" and "reload" each
	   * check their own permission or op status; any other argument shows help again.
	   */
	  public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		    Player player = sender instanceof Player ? (Player)sender : null;

		    if (cmd.getName().equalsIgnoreCase("bmc") && (sender instanceof Player)) {
		      if (args.length == 0) {
		    	  player.sendMessage("§7--==[+] " + (getConfig().getString("prefix")).replaceAll("&", "§") + "§7[+]==--");
		    	  player.sendMessage("§7Author: §9PluginDev and CoDev");
		    	  player.sendMessage("");
		    	  player.sendMessage("§7----- §9Commands §7-----");
		    	  player.sendMessage("§7/bmc §8- §9Shows this menu");
		    	  player.sendMessage("§7/bmc reload §8- §9Reloads the plugin!");
		    	  player.sendMessage("§7/bmc list §8- §9Shows the blocked commands list!");
		    	  player.sendMessage("§7--==[+] " + (getConfig().getString("prefix")).replaceAll("&", "§") + "§7[+]==--");
		      }  else if(args[0].equalsIgnoreCase("list")) {
		    	  if (sender.hasPermission("bmc.list") || (sender.isOp())) {
		    		  player.sendMessage((getConfig().getString("prefix")).replaceAll("&", "§") + "The following commands are blocked: " + getBlacklist().getString("blacklist-commands"));
		    		 return true;
		    	  }else{
		    		  player.sendMessage((getConfig().getString("prefix")).replaceAll("&", "§") + "§cYou can not use this command!");
		    		  return false;
		    	  }
		    
		    
		      }else
		      if (args[0].equalsIgnoreCase("reload")) {
		    	  if (sender.hasPermission("bmc.reload") || (sender.isOp())) {
		    		  getConfig().options();
		    		  
		    		  // Reads config and blacklist from disk and writes each back, which picks up
		    		  // edits made by hand.
		    		  this.reloadConfig();
		    		  this.saveConfig();
		    		  this.reloadBlacklist();
		    		  this.saveBlacklist();
		    		  
		    		 
		    		  sender.sendMessage((getConfig().getString("prefix")).replaceAll("&", "§") + (getConfig().getString("reload-message")).replaceAll("&", "§"));
		       
				        return true;
		    	  }
				        
		    	  
		    	else {sender.sendMessage((getConfig().getString("prefix")).replaceAll("&", "§") + (getConfig().getString("no-permission-to-reload-message")).replaceAll("&", "§"));
		    		  return false;
		    		  }
		      }
		      else if (!args[0].equalsIgnoreCase(label)) {
		    	  player.sendMessage("§7--==[+] " + (getConfig().getString("prefix")).replaceAll("&", "§") + "§7[+]==--");
		    	  player.sendMessage("§7Author: §9PluginDev and CoDev");
		    	  player.sendMessage("");
		    	  player.sendMessage("§7----- §9Commands §7-----");
		    	  player.sendMessage("§7/bmc §8- §9Shows this menu");
		    	  player.sendMessage("§7/bmc reload §8- §9Reloads the plugin!");
		    	  player.sendMessage("§7/bmc list §8- §9Shows the blocked commands list!");
		    	  player.sendMessage("§7--==[+] " + (getConfig().getString("prefix")).replaceAll("&", "§") + "§7[+]==--");
		      }
		    }
		    // Returning false lets Bukkit show the command's usage text.
		    return false;
		  }
	
}
