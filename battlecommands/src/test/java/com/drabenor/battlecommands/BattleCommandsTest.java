package com.drabenor.battlecommands;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.drabenor.stubs.StandInServer;

class BattleCommandsTest {
	static final Path CONFIG = Path.of("plugins/BattleCommands/config.yml");
	static final Path COMMANDS = Path.of("plugins/BattleCommands/commands.yml");
	/**
	 * println adds the final newline; the one in the middle is part of the kick text.
	 */
	static final String KICK = "alice was kicked: §cYou were kicked for using a blocked command!\n§7Do not try that again.\n";
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	/**
	 * JUnit makes a new instance per test, so each test has its own server, which the constructor
	 * also sets as Bukkit's.
	 */
	final StandInServer server = new StandInServer(new PrintStream(out, true, StandardCharsets.UTF_8));

	@BeforeEach
	void start() throws Exception {
		// With both files gone, onEnable writes them afresh instead of keeping an earlier test's
		// edits.
		Files.deleteIfExists(CONFIG);
		Files.deleteIfExists(COMMANDS);
		server.load(getClass().getClassLoader());
	}

	String type(String... lines) {
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void enableCopiesConfigAndWritesCommandsAndDisableLogs() throws Exception {
		assertEquals(new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8), Files.readString(CONFIG));
		assertEquals("blocked-commands:\n- /pl\n- /plugins\n- /op\n", Files.readString(COMMANDS));
		List<String> logged = new ArrayList<>();
		// add returns true, so the filter stores each message and keeps the record from being
		// printed.
		Logger.getLogger("BattleCommands").setFilter(record -> !logged.add(record.getMessage()));
		server.stop();
		assertEquals(List.of("BattleCommands has been disabled!"), logged);
	}

	@Test
	void enableKeepsExistingCommands() throws Exception {
		Files.writeString(COMMANDS, "blocked-commands: [/spawn]\n");
		server.load(getClass().getClassLoader());
		assertEquals("blocked-commands: [/spawn]\n", Files.readString(COMMANDS));
	}

	@Test
	void kicksWhoeverTypesAListedCommandAndTellsEveryone() {
		// Plain text only creates the player, so admin and bob will receive the broadcast.
		type("op admin", "admin hi", "bob hi");
		String broadcast = " §8[§cBattleCommands§8] §calice §7was kicked for using a blocked command!\n";
		// Mixed case and the bukkit: prefix still hit /pl. alice joins with this line, so she
		// hears the broadcast last and is then kicked.
		assertEquals("[admin]" + broadcast + "[bob]" + broadcast + "[alice]" + broadcast + KICK, type("alice /bukkit:PL x"));
		assertEquals("[admin] Unknown command.\n", type("admin /op bob"));
	}

	@Test
	void battlecommandsOrBattlecAloneOrWithAnUnknownWordShowsTheMenu() {
		String menu = type("alice /battlecommands");
		assertTrue(menu.contains("[alice] §7/battlec list §8- §9Shows the blocked commands list!\n"));
		assertEquals(menu, type("alice /BattleC"));
		assertEquals(menu, type("alice /battlec foo"));
	}

	@Test
	void listIsForOperatorsOnly() {
		assertEquals("[admin] §8[§cBattleCommands§8] The following commands are blocked: [/pl, /plugins, /op]\n"
				+ "[alice] §8[§cBattleCommands§8] §cYou can not use this command!\n", type("op admin", "admin /battlec list", "alice /battlec list"));
	}

	@Test
	void reloadReadsEditedFilesForOperatorsOnly() throws Exception {
		Files.writeString(CONFIG, "prefix: '&1P '\nreload-message: done\nbroadcast-message: '%player% out'\n");
		Files.writeString(COMMANDS, "blocked-commands: [/spawn]\n");
		// After reload /pl is free and /spawn kicks. %player% in the new broadcast text becomes
		// alice, and &1 becomes §1.
		assertEquals("[admin] §1P done\n[alice] Unknown command.\n[alice] §1P §cYou do not have permission to reload BattleCommands!\n"
				+ "[admin] §1P alice out\n[alice] §1P alice out\n" + KICK,
				type("op admin", "admin /battlec reload", "alice /pl", "alice /battlec reload", "alice /spawn"));
	}
}
