/*
 * Drives global stopwatches from the console: creating, pausing, adjusting, resetting and deleting
 * them, refusing bad names, scopes and labels, recording marks, and running configured actions on
 * tick and mark events. Each test starts its own server in a temporary folder and closes it with
 * try-with-resources. The action tests load ACTIONS, whose conditions pick one tick or a mark, and
 * whose actions either message every player or feed a pause command back through the console.
 */
package dev.quadevia.aevum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StopwatchTest {

    /** Tick 1 messages every player, tick 2 of "run" pauses it through the console, marks message. */
    private static final String ACTIONS = TestServer.NO_UPDATES + "stopwatch:\n  actions:\n"
            + "    - {id: one, conditions: [\"%event% == tick\", \"%seconds% == 1\"], actions: [\"message: %name% at %time%\"]}\n"
            + "    - {id: halt, conditions: [\"%event% == tick\", \"%seconds% == 2\", \"%name% == run\"],"
            + " actions: [\"console: aevum stopwatch pause %name%\"]}\n"
            + "    - {id: lap, conditions: [\"%event% == mark\"], actions: [\"message: %mark% of %name% at %time%\"]}\n";

    @TempDir
    File dir;

    /**
     * Counts occurrences by splitting: the limit -1 keeps trailing empty pieces, so n matches
     * always give n+1 pieces, and Pattern.quote makes brackets such as [Alex] literal. Example:
     * "xAx" split on "x" gives "", "A", "", so the count is 2.
     */
    private static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void consoleManagesAGlobalStopwatch() {
        try (TestServer server = TestServer.start(dir)) {
            assertTrue(server.run("aevum stopwatch create sw").contains("Stopwatch sw started."));
            assertTrue(server.run("aevum stopwatch pause sw").contains("Stopwatch sw paused."));
            // The stopwatch was paused right after it was created, so it still reads 00:00.
            assertTrue(server.run("aevum stopwatch status sw").contains("Stopwatch sw: 00:00 (paused)"));
            assertTrue(server.run("aevum stopwatch add sw 1m30s").contains("Added 01:30 to stopwatch sw."));
            assertTrue(server.run("aevum stopwatch status sw").contains("Stopwatch sw: 01:30 (paused)"));
            // Removing more than is on the clock stops at zero: 01:30 minus 02:00 reads 00:00 on
            // the next status.
            assertTrue(server.run("aevum stopwatch remove sw 2m").contains("Removed 02:00 from stopwatch sw."));
            assertTrue(server.run("aevum stopwatch status sw").contains("Stopwatch sw: 00:00 (paused)"));
            // Values of an hour or more print with an hours field, so 1h shows as 01:00:00.
            assertTrue(server.run("aevum stopwatch set sw 1h").contains("Stopwatch sw set to 01:00:00."));
            assertTrue(server.run("aevum stopwatch status sw").contains("Stopwatch sw: 01:00:00 (paused)"));
            // A bad time changes nothing; the status after resume still reads 01:00:00.
            assertTrue(server.run("aevum stopwatch set sw abc").contains("Invalid time abc: use seconds or units like 1m30s."));
            assertTrue(server.run("aevum stopwatch resume sw").contains("Stopwatch sw resumed."));
            assertTrue(server.run("aevum stopwatch status sw").contains("Stopwatch sw: 01:00:00 (running)"));
            assertTrue(server.run("aevum stopwatch set sw 0").contains("Stopwatch sw set to 00:00."));
            // Adding 5 and then removing 10 from 00:00 stops at zero again; the status that
            // follows still reads 00:00 while running.
            server.runAll("aevum stopwatch add sw 5", "aevum stopwatch remove sw 10");
            assertTrue(server.run("aevum stopwatch status sw").contains("Stopwatch sw: 00:00 (running)"));
            server.run("aevum stopwatch add sw 40");
            // Reset brings the count back to 00:00 but leaves the stopwatch running, as the next
            // status shows.
            assertTrue(server.run("aevum stopwatch reset sw").contains("Stopwatch sw reset."));
            assertTrue(server.run("aevum stopwatch status sw").contains("Stopwatch sw: 00:00 (running)"));
            String list = server.run("aevum stopwatch list");
            // Each list entry gives the name, then its scope and a count in parentheses.
            assertTrue(list.contains("Stopwatches:") && list.contains("∙ sw (global, 1)"), list);
            assertTrue(server.run("aevum stopwatch delete sw").contains("Stopwatch sw deleted."));
            assertTrue(server.run("aevum stopwatch status sw").contains("Stopwatch sw not found."));
            // With the last stopwatch deleted, the list switches to its empty message.
            assertTrue(server.run("aevum stopwatch list").contains("There are no stopwatches."));
        }
    }

    @Test
    void namesScopesAndMissingStopwatchesAreRefused() {
        try (TestServer server = TestServer.start(dir)) {
            // Names allow letters, digits, _ and -; the $ is refused before anything is created.
            assertTrue(server.run("aevum stopwatch create s$w").contains("Invalid name s$w: use letters, digits, _ and -."));
            assertTrue(server.run("aevum stopwatch create sw galaxy").contains("Invalid scope galaxy: use global, player or team."));
            server.run("aevum stopwatch create sw");
            // A name belongs to one scope: sw already exists as global, so creating it with player
            // scope is refused.
            assertTrue(server.run("aevum stopwatch create sw player Alex").contains("sw already exists with another scope."));
            assertTrue(server.run("aevum stopwatch pause nope").contains("Stopwatch nope not found."));
            // Pause and mark both report the missing stopwatch by name.
            assertTrue(server.run("aevum stopwatch mark nope lap").contains("Stopwatch nope not found."));
        }
    }

    @Test
    void marksAreListedByTimeRemovedAndRunTheirActions() {
        // Both soft dependencies are loaded and ACTIONS supplies the tick and mark groups.
        try (TestServer server = TestServer.start(dir, true, true, ACTIONS)) {
            // Alex joins first so the lap group's message has a player to reach, and it shows up
            // as [Alex] in the output.
            server.runAll("join Alex", "aevum stopwatch create lap", "aevum stopwatch pause lap");
            assertTrue(server.run("aevum stopwatch marks lap").contains("Stopwatch lap has no marks."));
            server.run("aevum stopwatch set lap 50");
            String marked = server.run("aevum stopwatch mark lap a");
            // The mark runs the lap group's action with %mark% as a and %time% as the value at
            // marking, 00:50.
            assertTrue(marked.contains("Marked a on stopwatch lap.") && marked.contains("[Alex] a of lap at 00:50"), marked);
            server.runAll("aevum stopwatch set lap 10", "aevum stopwatch mark lap b");
            String marks = server.run("aevum stopwatch marks lap");
            assertTrue(marks.contains("Marks of stopwatch lap:"), marks);
            // Marks are listed by their time rather than the order they were made: b at 00:10
            // comes before a at 00:50 even though b was marked later.
            assertTrue(marks.indexOf("b - 00:10") >= 0 && marks.indexOf("b - 00:10") < marks.indexOf("a - 00:50"), marks);
            // Labels refuse _, which names allow.
            assertTrue(server.run("aevum stopwatch mark lap bad_label").contains("Invalid label bad_label: use letters, digits and -."));
            assertTrue(server.run("aevum stopwatch unmark lap a").contains("Removed mark a from stopwatch lap."));
            assertTrue(server.run("aevum stopwatch unmark lap a").contains("Stopwatch lap has no mark a."));
            // * removes every remaining mark in one go; only b was left at this point.
            assertTrue(server.run("aevum stopwatch unmark lap *").contains("Removed every mark from stopwatch lap."));
            assertTrue(server.run("aevum stopwatch marks lap").contains("Stopwatch lap has no marks."));
        }
    }

    @Test
    void ticksRunActionsOncePerPlayerAndAConsoleActionPauses() throws InterruptedException {
        try (TestServer server = TestServer.start(dir, true, true, ACTIONS)) {
            // Both players are online before run is created, so each tick action reaches both, and
            // the name run is what halt's third condition matches.
            server.runAll("join Alex", "join Bea", "aevum stopwatch create run");
            // Waits for the halt group to fire at 2 seconds and pause run through the console
            // command.
            assertTrue(server.await("Stopwatch run paused.", 3500), server.output());
            String status = server.run("aevum stopwatch status run");
            assertTrue(status.contains("Stopwatch run: 00:02 (paused)"), status);
            // A wait of over a second shows that the pause holds: a running stopwatch would have
            // moved past 00:02.
            Thread.sleep(1100);
            assertTrue(server.run("aevum stopwatch status run").contains("Stopwatch run: 00:02 (paused)"));
            String out = server.output();
            // The one group fires once for each player on the 00:01 tick, so each player gets that
            // message exactly once.
            assertEquals(1, count(out, "[Alex] run at 00:01"), out);
            assertEquals(1, count(out, "[Bea] run at 00:01"), out);
        }
    }
}
