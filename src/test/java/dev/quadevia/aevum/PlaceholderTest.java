/*
 * Checks the %aevum_...% placeholders through the test server's "papi parse" command. Covered are
 * time, seconds, status and marks of global clocks, and player and team clocks resolved for the
 * player being parsed for. Names with underscores, unknown clocks and unknown forms are also
 * checked. The last test starts without PlaceholderAPI and checks that actions still run.
 */
package dev.quadevia.aevum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PlaceholderTest {

    @TempDir
    File dir;

    @Test
    void globalClocksGiveTimeSecondsStatusAndMarks() {
        try (TestServer server = TestServer.start(dir)) {
            server.runAll("join Steve", "aevum timer create boss 1h", "aevum stopwatch create sw");
            assertEquals("running running",
                    server.run("papi parse Steve %aevum_timer_boss_status% %aevum_stopwatch_sw_status%"));
            // Pausing before set keeps the values fixed so exact strings can be asserted.
            server.runAll("aevum timer pause boss", "aevum timer set boss 90",
                    "aevum stopwatch pause sw", "aevum stopwatch set sw 75");
            // The marks are taken between before and after, so each _at placeholder, an epoch
            // millisecond, must fall in that window.
            long before = System.currentTimeMillis();
            server.runAll("aevum timer mark boss half", "aevum stopwatch mark sw lap");
            long after = System.currentTimeMillis();

            // 90 s formats as 01:30. The mark was taken after the set, so it also holds 90.
            assertEquals("01:30 90 paused 01:30 90", server.run("papi parse Steve %aevum_timer_boss_time% "
                    + "%aevum_timer_boss_seconds% %aevum_timer_boss_status% %aevum_timer_boss_mark_half% "
                    + "%aevum_timer_boss_mark_half_seconds%"));
            assertEquals("01:15 75 paused 01:15 75", server.run("papi parse Steve %aevum_stopwatch_sw_time% "
                    + "%aevum_stopwatch_sw_seconds% %aevum_stopwatch_sw_status% %aevum_stopwatch_sw_mark_lap% "
                    + "%aevum_stopwatch_sw_mark_lap_seconds%"));
            for (String at : server.run("papi parse Steve %aevum_timer_boss_mark_half_at% "
                    + "%aevum_stopwatch_sw_mark_lap_at%").split(" ")) {
                long epoch = Long.parseLong(at);
                assertTrue(epoch >= before && epoch <= after, at);
            }
        }
    }

    @Test
    void playerAndTeamClocksResolveForTheAskingPlayer() {
        try (TestServer server = TestServer.start(dir)) {
            server.runAll("join Steve", "join Alex", "team red Steve", "team blue Alex",
                    "aevum timer create p 1h player @all", "aevum timer pause p @all",
                    "aevum timer set p 10 Steve", "aevum timer set p 20 Alex", "aevum timer mark p x Steve",
                    "aevum stopwatch create s team @all", "aevum stopwatch pause s @all",
                    "aevum stopwatch set s 30 red", "aevum stopwatch set s 40 blue", "aevum stopwatch mark s y blue");
            String text = "%aevum_timer_p_seconds% %aevum_stopwatch_s_seconds% "
                    + "[%aevum_timer_p_mark_x_seconds%] [%aevum_stopwatch_s_mark_y_seconds%]";
            // For Steve: his own timer shows 10, red's stopwatch shows 30, mark x is on his timer,
            // and mark y exists only on blue's stopwatch, so its value is empty.
            assertEquals("10 30 [10] []", server.run("papi parse Steve " + text));
            assertEquals("20 40 [] [40]", server.run("papi parse Alex " + text));
            // For a player with no clock and no team every value is empty, which leaves two
            // leading spaces.
            assertEquals("  [] []", server.run("papi parse Bob " + text), "Bob has no clock and no team");
        }
    }

    @Test
    void namesWithUnderscoresUnknownClocksAndUnknownPlaceholders() {
        try (TestServer server = TestServer.start(dir)) {
            server.runAll("aevum timer create my_boss 1h", "aevum timer pause my_boss",
                    "aevum timer set my_boss 90", "aevum timer mark my_boss half");
            // The underscore inside my_boss does not break the parse of the name, the mark or the
            // status.
            assertEquals("90 90 paused", server.run("papi parse Steve %aevum_timer_my_boss_seconds% "
                    + "%aevum_timer_my_boss_mark_half_seconds% %aevum_timer_my_boss_status%"));
            // An unknown clock or mark gives an empty string.
            assertEquals("[][][]", server.run("papi parse Steve [%aevum_timer_nope_time%]"
                    + "[%aevum_stopwatch_nope_status%][%aevum_timer_my_boss_mark_nope%]"));
            String unknown = "%aevum_timer_my_boss_foo% %aevum_clock_x_time% %aevum_x% %aevum_clock_x_mark_y%";
            // Unknown forms are left unreplaced, so the output equals the input.
            assertEquals(unknown, server.run("papi parse Steve " + unknown));
        }
    }

    @Test
    void withoutPlaceholderApiThePluginRunsItsActionsAndLogsItMissing() {
        String config = TestServer.NO_UPDATES + "timer:\n  actions:\n    - id: m\n"
                + "      conditions: [\"%event% == mark\"]\n      actions: [\"message: %name% %mark%\"]\n";
        try (TestServer server = TestServer.start(dir, false, true, config)) {
            // The first flag set to false starts without PlaceholderAPI, which the startup log
            // reports.
            assertTrue(server.output().contains("Soft dependencies: PlaceholderAPI ✗ Stella ✓"));
            String out = server.runAll("join Steve", "aevum timer create t 1h", "aevum timer mark t a");
            assertTrue(out.contains("[Steve] t a"), out);
        }
    }
}
