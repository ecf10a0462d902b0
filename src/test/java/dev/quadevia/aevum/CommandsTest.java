/*
 * Drives the /aevum command tree through the test server and checks its chat output: unknown
 * subcommands, paged help, rereading messages.yml and config.yml on reload, usage and permission
 * errors, and tab completion. Each test starts a new server in its own temporary folder, so files
 * written there affect only that test.
 */
package dev.quadevia.aevum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandsTest {

    @TempDir
    File dir;

    @Test
    void unknownSubcommandsAndPagedHelp() {
        try (TestServer server = TestServer.start(dir)) {
            // A bare /aevum with no subcommand gets the same reply as an unknown subcommand.
            assertTrue(server.run("aevum").contains("Unknown command. Use /aevum help."));
            assertTrue(server.run("aevum frobnicate").contains("Unknown command. Use /aevum help."));

            String first = server.run("aevum help");
            assertTrue(first.contains("Aevum ∙ ᴄᴏᴍᴍᴀɴᴅs (1/4)"), first);
            assertTrue(first.contains("/aevum timer create <name> <time> [scope] [target]"), first);
            // The first page stops before the marks line, which the next assertion finds on page
            // 2.
            assertFalse(first.contains("/aevum timer marks"), first);
            assertTrue(first.contains("» /aevum help 2 for more."), first);
            String second = server.run("aevum help 2");
            assertTrue(second.contains("(2/4)") && second.contains("/aevum timer marks <name>"), second);
            assertTrue(second.contains("/aevum help 3 for more."), second);
            // A page past the end shows the last page, 4, which has no "for more" hint.
            String past = server.run("aevum help 99");
            assertTrue(past.contains("(4/4)") && past.contains("/aevum help - Show this menu"), past);
            assertFalse(past.contains("for more."), past);
            assertTrue(server.run("aevum help x").contains("x is not a valid number."));
        }
    }

    @Test
    void reloadRereadsMessagesAndActions() throws Exception {
        try (TestServer server = TestServer.start(dir)) {
            // The joined player would see action messages as "[Alex] ...". The default config has
            // no mark action, so the first mark sends him nothing.
            server.runAll("join Alex", "aevum timer create r 60", "aevum timer pause r");
            assertFalse(server.run("aevum timer mark r a").contains("[Alex]"));

            Path messages = dir.toPath().resolve("plugins/Aevum/messages.yml");
            // The files are edited on disk after start. The new texts only show after /aevum
            // reload, which is what proves both files are read again.
            Files.writeString(messages, Files.readString(messages)
                    .replace("Configuration reloaded.", "Fresh settings.")
                    .replace("Usage:", "Type it as"));
            // Replaces config.yml with the no-update base plus an action for mark events. The
            // timer is paused at 60 s, so "%mark% at %mark_time%" becomes "b at 01:00".
            Files.writeString(dir.toPath().resolve("plugins/Aevum/config.yml"), TestServer.NO_UPDATES
                    + "timer:\n  actions:\n    - id: on_mark\n      conditions: [\"%event% == mark\"]\n"
                    + "      actions: [\"message: mark %mark% at %mark_time%\"]\n");

            assertTrue(server.run("aevum reload").contains("Aevum » Fresh settings."));
            assertTrue(server.run("aevum timer create").contains("Type it as /aevum timer create <name>"));
            assertTrue(server.run("aevum timer mark r b").contains("[Alex] mark b at 01:00"));
        }
    }

    @Test
    void frameworkErrorsShowUsageAndDenyNonOps() {
        try (TestServer server = TestServer.start(dir)) {
            String usage = "Usage: /aevum timer create <name> <time> [global|player|team] [target|@all]";
            // Both a missing name and a missing time produce the same full usage line.
            assertTrue(server.run("aevum timer create").contains(usage));
            assertTrue(server.run("aevum timer create x").contains(usage));

            server.run("join Bob");
            // A non-operator is denied. After op, the same command reaches the empty-list reply.
            assertTrue(server.run("as Bob aevum timer list").contains("[Bob] Aevum » You don't have permission to do that."));
            server.run("op Bob");
            assertTrue(server.run("as Bob aevum timer list").contains("[Bob] Aevum » There are no timers."));
        }
    }

    @Test
    void tabCompletesSubcommandsScopesTimersAndTargets() {
        try (TestServer server = TestServer.start(dir)) {
            server.runAll("join Alex", "team red Alex", "aevum timer create boss 60", "aevum timer create alpha 60");
            // Completions come back sorted alphabetically.
            assertEquals("Completions: help, reload, stopwatch, timer", server.run("tab aevum "));
            assertEquals("Completions: add, create, delete, list, mark, marks, pause, remove, resume, set, status, unmark",
                    server.run("tab aevum timer "));
            assertEquals("Completions: global, player, team", server.run("tab aevum timer create x 10 "));
            assertEquals("Completions: alpha, boss", server.run("tab aevum timer status "));
            // The typed prefix "b" filters the timer names down to boss.
            assertEquals("Completions: boss", server.run("tab aevum timer add b"));
            // After "player", the completions offer @all, the online player names and the team
            // name "red".
            assertEquals("Completions: @all, Alex, red", server.run("tab aevum timer create x 10 player "));
        }
    }
}
