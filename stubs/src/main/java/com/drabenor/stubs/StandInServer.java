// Stand-in for a Minecraft server: loads plugins/*.jar and lets the players named on standard input type commands.
package com.drabenor.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class StandInServer implements Server, PluginManager {
	private final Logger logger = Logger.getLogger("Server");
	private final PrintStream out;
	private final List<JavaPlugin> plugins = new ArrayList<>();
	private final Map<String, Map.Entry<JavaPlugin, Command>> commands = new HashMap<>();
	private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
	private final Map<String, Player> players = new LinkedHashMap<>();
	private final Set<String> ops = new HashSet<>();

	public StandInServer(PrintStream out) {
		this.out = out;
		Bukkit.setServer(this);
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer(new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
		for (File jar : new File("plugins").listFiles((folder, name) -> name.endsWith(".jar"))) {
			server.load(new URLClassLoader(new URL[] {jar.toURI().toURL()}, StandInServer.class.getClassLoader()));
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.equals("stop");) {
			server.line(line);
		}
		server.stop();
	}

	/** Creates and enables the plug-in that the loader's plugin.yml names, and registers its commands. */
	@SuppressWarnings("unchecked")
	public JavaPlugin load(ClassLoader loader) throws ReflectiveOperationException {
		Map<String, Object> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
		JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
		((Map<String, Map<String, Object>>) description.get("commands")).forEach((name, info) -> {
			Map.Entry<JavaPlugin, Command> command = Map.entry(plugin, new Command(name) {});
			commands.put(name.toLowerCase(Locale.ROOT), command);
			for (Object alias : (List<?>) info.getOrDefault("aliases", List.of())) {
				commands.put(alias.toString().toLowerCase(Locale.ROOT), command);
			}
		});
		plugin.onEnable();
		plugins.add(plugin);
		return plugin;
	}

	/** A console line: "op NAME", or "NAME TEXT", where player NAME types TEXT. */
	public void line(String line) {
		String[] words = line.split(" ", 2);
		if (words.length < 2) {
			return;
		}
		if (words[0].equals("op")) {
			ops.add(words[1]);
			return;
		}
		Player player = players.computeIfAbsent(words[0], StandInPlayer::new);
		if (words[1].startsWith("/")) {
			command(player, words[1]);
		}
	}

	private void command(Player player, String message) {
		PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, message);
		try {
			for (Map.Entry<Listener, Method> handler : handlers) {
				if (handler.getValue().getParameterTypes()[0].isInstance(event)) {
					handler.getValue().invoke(handler.getKey(), event);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		if (event.isCancelled()) {
			return;
		}
		String[] words = message.substring(1).split(" ");
		// Only bare names and aliases are registered, so a plugin:name label is unknown here,
		// while Bukkit also registers that form.
		Map.Entry<JavaPlugin, Command> command = commands.get(words[0].toLowerCase(Locale.ROOT));
		if (command == null) {
			player.sendMessage("Unknown command.");
		} else {
			// The boolean result is ignored, whereas Bukkit sends the command's usage text when it
			// is false.
			command.getKey().onCommand(player, command.getValue(), words[0], Arrays.copyOfRange(words, 1, words.length));
		}
	}

	public void stop() {
		plugins.forEach(JavaPlugin::onDisable);
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		for (Method method : listener.getClass().getMethods()) {
			if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1) {
				handlers.add(Map.entry(listener, method));
			}
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public Logger getLogger() {
		return logger;
	}

	@Override
	public int broadcastMessage(String message) {
		// Only players who have typed a line and not been kicked get it; Bukkit also sends it to
		// the console and checks the broadcast permission.
		players.values().forEach(player -> player.sendMessage(message));
		return players.size();
	}

	/** Operators have every permission, as on a server without a permissions plug-in. */
	private class StandInPlayer implements Player {
		private final String name;

		StandInPlayer(String name) {
			this.name = name;
		}

		@Override
		public void sendMessage(String message) {
			out.println("[" + name + "] " + message);
		}

		@Override
		public boolean hasPermission(String permission) {
			// Permission defaults declared in plugin.yml are ignored, while Bukkit grants one
			// whose default is true to every player.
			return isOp();
		}

		@Override
		public boolean isOp() {
			return ops.contains(name);
		}

		@Override
		public String getDisplayName() {
			return name;
		}

		@Override
		public void kickPlayer(String message) {
			out.println(name + " was kicked: " + message);
			players.remove(name);
		}
	}
}
