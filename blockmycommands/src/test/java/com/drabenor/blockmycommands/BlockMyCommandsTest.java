package com.drabenor.blockmycommands;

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

class BlockMyCommandsTest {
	static final Path CONFIG = Path.of("plugins/BlockMyCommands/config.yml");
	static final Path BLACKLIST = Path.of("plugins/BlockMyCommands/blacklist.yml");
	static final String BLOCKED = "[alice] §8[§9BlockMyCommands§8] §cYou can not use that command!\n";
	final ByteArrayOutputStream out = new ByteArrayOutputStream();
	final StandInServer server = new StandInServer(new PrintStream(out, true, StandardCharsets.UTF_8));
	BlockMyCommands plugin;

	@BeforeEach
	void start() throws Exception {
		Files.deleteIfExists(CONFIG);
		Files.deleteIfExists(BLACKLIST);
		plugin = (BlockMyCommands) server.load(getClass().getClassLoader());
	}

	String type(String... lines) {
		out.reset();
		for (String line : lines) {
			server.line(line);
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@Test
	void enableWritesConfigAndBlacklistAndDisableLogs() throws Exception {
		assertTrue(Files.readString(CONFIG).contains("reload-message: '&aBlockMyCommands has been reloaded!'"));
		assertEquals("blacklist-commands:\n- /pl\n- /plugins\n- /help\n", Files.readString(BLACKLIST));
		List<String> logged = new ArrayList<>();
		// The filter stores each message and, since add returns true, keeps the record from being
		// printed.
		Logger.getLogger("BlockMyCommands").setFilter(record -> !logged.add(record.getMessage()));
		server.stop();
		assertEquals(List.of("BlockMyCommands has been disabled!"), logged);
	}

	@Test
	void enableKeepsAnExistingBlacklist() throws Exception {
		Files.writeString(BLACKLIST, "blacklist-commands: [/spawn]\n");
		server.load(getClass().getClassLoader());
		assertEquals("blacklist-commands: [/spawn]\n", Files.readString(BLACKLIST));
	}

	@Test
	void blocksListedCommandsOfPlayersWhoAreNotOperators() {
		// Case and a bukkit: prefix are ignored, and words after the name do not stop a match.
		assertEquals(BLOCKED + BLOCKED, type("alice /PL", "alice /bukkit:help me"));
		// An operator is not refused, and /helpop is not caught by /help, so the whole name must
		// match.
		assertEquals("[admin] Unknown command.\n[alice] Unknown command.\n", type("op admin", "admin /pl", "alice /helpop"));
	}

	@Test
	void emptyOrBareSlashEntriesBlockNothing() {
		// The test relies on this being the configuration the listener reads, so the change
		// applies to the next command.
		plugin.getBlacklist().set("blacklist-commands", List.of("", "/"));
		assertEquals("[alice] Unknown command.\n", type("alice /"));
	}

	@Test
	void bmcAloneOrWithAnUnknownWordShowsTheMenu() {
		String menu = type("alice /bmc");
		assertTrue(menu.contains("[alice] §7/bmc list §8- §9Shows the blocked commands list!\n"));
		assertEquals(menu, type("alice /BMC foo"));
	}

	@Test
	void listIsForOperatorsOnly() {
		assertEquals("[admin] §8[§9BlockMyCommands§8] The following commands are blocked: [/pl, /plugins, /help]\n"
				+ "[alice] §8[§9BlockMyCommands§8] §cYou can not use this command!\n", type("op admin", "admin /bmc list", "alice /bmc list"));
	}

	@Test
	void reloadReadsEditedFilesForOperatorsOnly() throws Exception {
		Files.writeString(CONFIG, "prefix: '&1P '\nreload-message: done\n");
		Files.writeString(BLACKLIST, "blacklist-commands: [/spawn]\n");
		// The new config lacks a block message, so the bundled default text appears after the new
		// prefix; /pl is no longer listed.
		assertEquals("[admin] §1P done\n[alice] §1P §cYou can not use that command!\n[alice] Unknown command.\n"
				+ "[alice] §1P §cYou do not have permission to reload BlockMyCommands!\n",
				type("op admin", "admin /bmc reload", "alice /spawn", "alice /pl", "alice /bmc reload"));
	}
}
