/*
 * Drives countdown timers from the console: creating, pausing, adjusting, listing and deleting
 * them, recording marks, and checking that names, scopes, targets and times are validated. Other
 * cases build configs with actions, whose tick and end groups message players or broadcast. They
 * check which condition operators match at each second as a timer counts 3, 2, 1 and ends. Each
 * test runs its own server in a temporary folder, closed by try-with-resources.
 */
package dev.quadevia.aevum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TimerTest {

    @TempDir
    File dir;

    /** A config with the update check off and these timer action groups: id, condition(s), action. */
    private static String actions(String... groups) {
        // Reads groups three strings at a time: the condition text goes inside the brackets
        // exactly as written, so it must carry its own quotes, while the action is quoted here. A
        // count of strings that is not a multiple of 3 makes groups[i + 1] or groups[i + 2] throw
        // ArrayIndexOutOfBoundsException. Example: ended, "%event% == end", broadcast: %name% is
        // over gives conditions: ["%event% == end"] and actions: ["broadcast: %name% is over"].
        StringBuilder yaml = new StringBuilder(TestServer.NO_UPDATES).append("timer:\n  actions:\n");
        for (int i = 0; i < groups.length; i += 3) {
            yaml.append("    - id: ").append(groups[i]).append("\n      conditions: [")
                    .append(groups[i + 1]).append("]\n      actions: [\"").append(groups[i + 2]).append("\"]\n");
        }
        return yaml.toString();
    }

    @Test
    void consoleManagesAGlobalTimer() {
        try (TestServer server = TestServer.start(dir)) {
            // 1m creates the timer at 01:00; pausing it right away keeps the adjustments below
            // exact.
            assertTrue(server.run("aevum timer create boss 1m").contains("Timer boss created for 01:00."));
            assertTrue(server.run("aevum timer pause boss").contains("Timer boss paused."));
            assertTrue(server.run("aevum timer add boss 30").contains("Added 00:30 to timer boss."));
            assertTrue(server.run("aevum timer status boss").contains("Timer boss: 01:30 (paused)"));
            // Removing 1m from 01:30 leaves 00:30, as the next status shows.
            assertTrue(server.run("aevum timer remove boss 1m").contains("Removed 01:00 from timer boss."));
            assertTrue(server.run("aevum timer status boss").contains("Timer boss: 00:30 (paused)"));
            // Set replaces the remaining time, and 2h prints with an hours field.
            assertTrue(server.run("aevum timer set boss 2h").contains("Timer boss set to 02:00:00."));
            assertTrue(server.run("aevum timer resume boss").contains("Timer boss resumed."));
            assertTrue(server.run("aevum timer status boss").contains("Timer boss: 02:00:00 (running)"));
            String list = server.run("aevum timer list");
            assertTrue(list.contains("Timers:") && list.contains("∙ boss (global, 1)"), list);
            assertTrue(server.run("aevum timer delete boss").contains("Timer boss deleted."));
            assertTrue(server.run("aevum timer status boss").contains("Timer boss not found."));
            assertTrue(server.run("aevum timer list").contains("There are no timers."));
        }
    }

    @Test
    void marksAreRecordedListedAndRemoved() {
        try (TestServer server = TestServer.start(dir)) {
            // 90 seconds shows as 01:30; the timer is paused, so the first mark records exactly
            // 01:30.
            server.runAll("aevum timer create m 90", "aevum timer pause m");
            assertTrue(server.run("aevum timer marks m").contains("Timer m has no marks."));
            assertTrue(server.run("aevum timer mark m start").contains("Marked start on timer m."));
            server.runAll("aevum timer set m 30", "aevum timer mark m late");
            String marks = server.run("aevum timer marks m");
            assertTrue(marks.contains("Marks of timer m:"), marks);
            // Marks are listed by ascending time: late at 00:30 comes before start at 01:30 even
            // though start was made first.
            assertTrue(marks.indexOf("late - 00:30") < marks.indexOf("start - 01:30"), marks);
            // Labels refuse _, though names allow it.
            assertTrue(server.run("aevum timer mark m bad_label").contains("Invalid label bad_label: use letters, digits and -."));
            assertTrue(server.run("aevum timer unmark m start").contains("Removed mark start from timer m."));
            assertTrue(server.run("aevum timer unmark m start").contains("Timer m has no mark start."));
            assertTrue(server.run("aevum timer unmark m *").contains("Removed every mark from timer m."));
            assertTrue(server.run("aevum timer marks m").contains("Timer m has no marks."));
        }
    }

    @Test
    void countdownTicksActionsToEveryPlayerAndEndsAtZero() {
        // tick_one fires only on the tick at 1 second left; ended fires on the end event and
        // broadcasts to everyone online.
        String config = actions(
                "tick_one", "\"%event% == tick\", \"%seconds% == 1\"", "message: %name% at %time%",
                "ended", "\"%event% == end\"", "broadcast: %name% is over");
        try (TestServer server = TestServer.start(dir, true, true, config)) {
            // A 2-second timer ticks at 00:01 and then ends; both players join first so each of
            // them gets the tick message.
            server.runAll("join Alex", "join Bea", "aevum timer create egg 2");
            assertTrue(server.await("[Bea] egg at 00:01", 2000), server.output());
            assertTrue(server.output().contains("[Alex] egg at 00:01"));
            // The %seconds% == 1 condition keeps the 00:02 tick from producing a message.
            assertFalse(server.output().contains("egg at 00:02"));
            assertTrue(server.await("[Alex] egg is over", 2000), server.output());
            // A timer that has reached its end is removed, so status reports it missing.
            assertTrue(server.run("aevum timer status egg").contains("Timer egg not found."));
        }
    }

    @Test
    void pauseHoldsTheTime() throws InterruptedException {
        try (TestServer server = TestServer.start(dir)) {
            server.runAll("aevum timer create p 10", "aevum timer pause p");
            // After more than a second paused, a running 10-second timer would already show 00:09.
            Thread.sleep(1300);
            assertTrue(server.run("aevum timer status p").contains("Timer p: 00:10 (paused)"));
            server.run("aevum timer resume p");
            // Resume goes on from the held value; checked right away, it still reads 00:10.
            assertTrue(server.run("aevum timer status p").contains("Timer p: 00:10 (running)"));
        }
    }

    @Test
    void namesScopesTargetsAndTimesAreChecked() {
        try (TestServer server = TestServer.start(dir)) {
            assertTrue(server.run("aevum timer create bo$s 10").contains("Invalid name bo$s: use letters, digits, _ and -."));
            assertTrue(server.run("aevum timer create t 10 galaxy").contains("Invalid scope galaxy: use global, player or team."));
            // Plain seconds, units and hours all parse: 90 and 1m30s both give 01:30, and 2h gives
            // 02:00:00.
            assertTrue(server.run("aevum timer create a 90").contains("created for 01:30."));
            assertTrue(server.run("aevum timer create b 1m30s").contains("created for 01:30."));
            assertTrue(server.run("aevum timer create c 2h").contains("created for 02:00:00."));
            // Zero, negative, non-numeric and unknown-unit times are refused at creation; zero is
            // refused here even though stopwatch set accepts 0.
            for (String time : new String[] {"0", "-5", "abc", "5x"}) {
                assertTrue(server.run("aevum timer create d " + time).contains("Invalid time " + time + ": use seconds"), time);
            }
            assertTrue(server.run("aevum timer add a abc").contains("Invalid time abc"));
            // a already exists as global, so creating it with player scope is refused.
            assertTrue(server.run("aevum timer create a 10 player Alex").contains("a already exists with another scope."));
            // Player scope needs a target: a player name or @all.
            assertTrue(server.run("aevum timer create p 10 player").contains("p needs a target: a name or @all."));
            // The target must be online; once Alex joins, the same command succeeds.
            assertTrue(server.run("aevum timer create p 10 player Ghost").contains("Player Ghost is not online."));
            server.run("join Alex");
            assertTrue(server.run("aevum timer create p 10 player Alex").contains("Timer p created for 00:10."));
            // A player-scoped timer has one value per target, and the console is no player, so
            // status needs the target named.
            assertTrue(server.run("aevum timer status p").contains("The console must name a target for p."));
            // Naming the target shows that player's value, labelled (Alex).
            assertTrue(server.run("aevum timer status p Alex").contains("Timer p (Alex): 00:10 (running)"));
            assertTrue(server.run("aevum timer pause nope").contains("Timer nope not found."));
        }
    }

    @Test
    void actionConditionsCompareNumbersTextAndDivisibility() {
        // Each group prints its own tag followed by %seconds%, so the output shows which
        // comparisons matched at seconds 3, 2 and 1. Example: le matches 2 and 1, printing le 2
        // and le 1, but not le 3.
        String config = actions(
                "ne", "\"%seconds% != 2\"", "message: ne %seconds%",
                "lt", "\"%seconds% < 2\"", "message: lt %seconds%",
                "gt", "\"%seconds% > 2\"", "message: gt %seconds%",
                "le", "\"%seconds% <= 2\"", "message: le %seconds%",
                "ge", "\"%seconds% >= 2\"", "message: ge %seconds%",
                "num", "\"%seconds% == 3.0\"", "message: num %seconds%",
                "text", "\"%name% == OPS\"", "message: text %seconds%",
                "even", "\"%divisible_by_2% == true\"", "message: even %seconds%",
                "done", "\"%seconds% == 1\"", "message: done");
        try (TestServer server = TestServer.start(dir, true, true, config)) {
            // Timer ops counts 3, 2, 1; waiting for done, which matches only second 1, waits for
            // the final tick.
            server.runAll("join Alex", "aevum timer create ops 3");
            assertTrue(server.await("[Alex] done", 3000), server.output());
            String out = server.output();
            // Expected hits: num matches 3 against 3.0, so that comparison is numeric; text
            // matches the name ops against OPS at every second, so text equality ignores case;
            // even matches only second 2.
            for (String got : new String[] {"ne 3", "ne 1", "lt 1", "gt 3", "le 2", "le 1", "ge 3", "ge 2",
                    "num 3", "text 3", "text 2", "text 1", "even 2"}) {
                assertTrue(out.contains("[Alex] " + got), got + "\n" + out);
            }
            // Each operator must also stay silent where it fails: gt never prints 2 or 1, ge never
            // 1, and even never 3 or 1.
            for (String not : new String[] {"ne 2", "lt 2", "lt 3", "gt 2", "gt 1", "le 3", "ge 1",
                    "num 2", "num 1", "even 3", "even 1"}) {
                assertFalse(out.contains("[Alex] " + not), not + "\n" + out);
            }
            // The same split count as in StopwatchTest: done appears exactly once, so second 1 is
            // reported only once.
            assertEquals(1, out.split("\\[Alex] done", -1).length - 1);
        }
    }
}
