/*
 * Checks player- and team-scoped clocks made through commands: creation for one target or @all,
 * how output names each owner, and which clock a player gets when no target is given. Also covers
 * the message for each missing or unknown target, refusal of team scope when its dependency is
 * absent, and which players receive a clock's actions. withPlayers gives each test the same four
 * players and two teams.
 */
package dev.quadevia.aevum;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScopeTest {

    @TempDir
    File dir;

    /** Steve and Carl in team red, Alex in blue, Bob in none; Steve and Bob are operators. */
    private TestServer withPlayers(String config) {
        // The config is a parameter so one test can add actions.
        TestServer server = TestServer.start(dir, true, true, config);
        // Bob is made an operator so that his "as Bob" status command reaches the not-in-a-team
        // reply instead of the permission error.
        server.runAll("join Steve", "join Alex", "join Carl", "join Bob", "op Steve", "op Bob",
                "team red Steve Carl", "team blue Alex");
        return server;
    }

    @Test
    void playerAndTeamClocksAreCreatedForATargetAndShownWithTheirOwner() {
        try (TestServer server = withPlayers(TestServer.NO_UPDATES)) {
            assertTrue(server.run("aevum timer create t 1h player Steve").contains("Timer t created for 01:00:00."));
            assertTrue(server.run("aevum stopwatch create s team red").contains("Stopwatch s started."));
            String out = server.runAll("aevum timer status t Steve", "aevum timer marks t Steve",
                    "aevum stopwatch status s red", "aevum stopwatch marks s red", "aevum timer list");
            assertTrue(out.contains("Timer t (Steve): "), out);
            assertTrue(out.contains("Timer t (Steve) has no marks."), out);
            assertTrue(out.contains("Stopwatch s (red): 00:0"), out);
            assertTrue(out.contains("Stopwatch s (red) has no marks."), out);
            // The list shows the scope and the count: one player clock.
            assertTrue(out.contains("t (player, 1)"), out);
        }
    }

    @Test
    void allCreatesOneClockPerOnlinePlayerOrTeamAndLaterCommandsReachEach() {
        try (TestServer server = withPlayers(TestServer.NO_UPDATES)) {
            server.runAll("aevum timer create t 1h player @all", "aevum stopwatch create s team @all");
            String out = server.runAll("aevum timer list", "aevum stopwatch list");
            // @all makes one clock per online player (4) and one per team (red and blue, 2).
            assertTrue(out.contains("t (player, 4)") && out.contains("s (team, 2)"), out);

            // "*" is accepted as @all here.
            server.runAll("aevum timer pause t @all", "aevum stopwatch pause s *");
            out = server.runAll("aevum timer status t @all", "aevum stopwatch status s @all");
            for (String owner : new String[] {"t (Steve)", "t (Alex)", "t (Carl)", "t (Bob)", "s (red)", "s (blue)"}) {
                assertTrue(out.contains(owner), out);
            }
            // No "(running)" anywhere shows that every clock was paused.
            assertFalse(out.contains("(running)"), out);
        }
    }

    @Test
    void withoutTargetAPlayerGetsTheirOwnClockAndTheirMainTeamsClock() {
        try (TestServer server = withPlayers(TestServer.NO_UPDATES)) {
            // Steve is also put in green after red. His team clock still resolves to red, and
            // green never appears.
            server.runAll("team green Steve", "aevum timer create t 1h player @all", "aevum stopwatch create s team @all");
            String out = server.runAll("as Steve aevum timer status t", "as Steve aevum stopwatch status s");
            assertTrue(out.contains("[Steve] Aevum » Timer t (Steve): "), out);
            assertTrue(out.contains("[Steve] Aevum » Stopwatch s (red): "), out);
            assertFalse(out.contains("Alex") || out.contains("Carl") || out.contains("blue") || out.contains("green"), out);
        }
    }

    @Test
    void eachMissingOrUnknownTargetGetsItsMessage() {
        try (TestServer server = withPlayers(TestServer.NO_UPDATES)) {
            server.runAll("aevum timer create t 1h player Steve", "aevum stopwatch create s team red");
            // Each row pairs a command with a fragment of its expected reply.
            String[][] cases = {
                {"aevum timer status t", "The console must name a target for t."},
                {"aevum stopwatch status s", "The console must name a target for s."},
                {"aevum timer create u 1h player", "u needs a target: a name or @all."},
                {"aevum stopwatch create w team", "w needs a target: a name or @all."},
                {"aevum timer create v 1h player Herobrine", "Player Herobrine is not online."},
                {"aevum timer status t Herobrine", "Player Herobrine is not online."},
                {"aevum stopwatch create x team green", "Team green does not exist."},
                {"aevum stopwatch status s green", "Team green does not exist."},
                {"as Bob aevum stopwatch status s", "[Bob] Aevum » You are not in a team."},
                {"aevum timer status t Alex", "Timer t not found."},
                {"aevum stopwatch status s blue", "Stopwatch s not found."},
            };
            for (String[] c : cases) {
                String out = server.run(c[0]);
                assertTrue(out.contains(c[1]), c[0] + " -> " + out);
            }
            String out = server.runAll("aevum timer list", "aevum stopwatch list");
            // None of the failed creates leaves a clock behind.
            assertFalse(out.contains(" u (") || out.contains(" v (") || out.contains(" w (") || out.contains(" x ("), out);
        }
    }

    @Test
    void teamScopeWithoutStellaIsRefused() {
        // The second flag set to false starts without the dependency team scope needs; neither a
        // single team nor @all creates anything.
        try (TestServer server = TestServer.start(dir, true, false, TestServer.NO_UPDATES)) {
            String out = server.runAll("aevum timer create t 1h team red", "aevum stopwatch create s team @all");
            assertTrue(out.contains("Team scope needs Stella, which is not installed."), out);
            assertFalse(out.contains("created") || out.contains("started"), out);
            assertTrue(server.run("aevum timer list").contains("There are no timers."));
        }
    }

    @Test
    void actionsOfAPlayerClockReachThatPlayerAndOfATeamClockItsOnlineMembers() {
        String action = "  actions:\n    - id: m\n      conditions: [\"%event% == mark\"]\n"
                + "      actions: [\"message: %name% %mark% for %player%\"]\n";
        try (TestServer server = withPlayers(TestServer.NO_UPDATES + "timer:\n" + action + "stopwatch:\n" + action)) {
            // Dave is put in red but never joins, so he is not online and must get no message.
            server.runAll("team red Steve Carl Dave", "aevum timer create t 1h player @all",
                    "aevum stopwatch create s team @all");
            // A mark on Alex's own clock sends the action only to Alex.
            String out = server.run("aevum timer mark t a Alex");
            assertTrue(out.contains("[Alex] t a for Alex"), out);
            assertFalse(out.contains("[Steve]") || out.contains("[Carl]") || out.contains("[Bob]"), out);

            // A team clock's action goes to each online member of red, with %player% filled per
            // member.
            out = server.run("aevum stopwatch mark s b red");
            assertTrue(out.contains("[Steve] s b for Steve") && out.contains("[Carl] s b for Carl"), out);
            assertFalse(out.contains("[Alex]") || out.contains("[Bob]") || out.contains("Dave"), out);
        }
    }
}
