/*
 * Runs the plugin in a test server beside a second plugin, ApiProbe, which drives the public API
 * from its own onEnable, and checks that API calls and /aevum commands act on the same timers and
 * stopwatches. ApiProbe records each event it listens for and each tick-handler call as a string
 * in one shared list. The tests filter that list by prefix and compare what is left. The probe's
 * enable must run before the commands are sent, because the first test expects the "api" and
 * "apisw" clocks to exist already.
 */
package dev.quadevia.aevum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.quadevia.aevum.api.AevumAPI;
import dev.quadevia.aevum.api.StopwatchTickHandler;
import dev.quadevia.aevum.api.TimerTickHandler;
import dev.quadevia.aevum.scope.Scope;
import dev.quadevia.aevum.scope.ScopedId;
import dev.quadevia.aevum.stopwatch.events.StopwatchMarkEvent;
import dev.quadevia.aevum.stopwatch.events.StopwatchTickEvent;
import dev.quadevia.aevum.timer.events.TimerEndEvent;
import dev.quadevia.aevum.timer.events.TimerMarkEvent;
import dev.quadevia.aevum.timer.events.TimerStartEvent;
import dev.quadevia.aevum.timer.events.TimerTickEvent;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApiTest {

    /** Another plugin: on enable makes a paused timer "api" (set to 2 min) and a stopwatch "apisw" (at 30 s). */
    public static class ApiProbe extends JavaPlugin implements Listener {
        /**
         * Static so the test methods can read what the instance made by the server recorded. A
         * copy-on-write list lets the test iterate and copy it while entries are still being
         * added.
         */
        static final List<String> got = new CopyOnWriteArrayList<>();
        /**
         * The handlers are kept in fields so onDisable can pass the same instances to the remove
         * calls; a new lambda there would not equal the registered one.
         */
        private final TimerTickHandler timerTick = (id, s) -> got.add("timer handler " + id.name() + " " + s);
        private final StopwatchTickHandler watchTick = (id, s) -> got.add("stopwatch handler " + id.name() + " " + s);

        @Override
        public void onEnable() {
            // The list is static and outlives a server, so records from an earlier start in the
            // same JVM are cleared here.
            got.clear();
            getServer().getPluginManager().registerEvents(this, this);
            AevumAPI.onTimerTick(timerTick);
            AevumAPI.onStopwatchTick(watchTick);
            // Created running at 3600 s, which fires "start api 3600" as the second test expects.
            // It is then paused and set to 120, so status shows 02:00 (paused) and its tick
            // handler is never called.
            AevumAPI.createGlobalTimer("api", 3600);
            AevumAPI.pauseTimer(ScopedId.global("api"));
            AevumAPI.setTimerTime(ScopedId.global("api"), 120);
            // Started and then set to 30 s, so the first status read shows 00:30 (running).
            AevumAPI.createGlobalStopwatch("apisw");
            AevumAPI.setStopwatchElapsed(ScopedId.global("apisw"), 30);
        }

        @Override
        public void onDisable() {
            AevumAPI.removeTimerTick(timerTick);
            AevumAPI.removeStopwatchTick(watchTick);
        }

        @EventHandler public void on(TimerStartEvent e) { got.add("start " + e.getName() + " " + e.getDurationSeconds()); }
        @EventHandler public void on(TimerTickEvent e) { got.add("tick " + e.getName() + " " + e.getRemainingSeconds()); }
        @EventHandler public void on(TimerMarkEvent e) { got.add("mark " + e.getName() + " " + e.getLabel() + " " + e.getSeconds()); }
        @EventHandler public void on(TimerEndEvent e) { got.add("end " + e.getName()); }
        @EventHandler public void on(StopwatchTickEvent e) { got.add("stopwatch tick " + e.getName() + " " + e.getElapsedSeconds()); }
        @EventHandler public void on(StopwatchMarkEvent e) { got.add("stopwatch mark " + e.getName() + " " + e.getLabel()); }
    }

    @TempDir
    File dir;

    /**
     * A minimal plugin.yml naming ApiProbe as main makes the server load the probe folder as a
     * separate plugin.
     */
    private TestServer startWithProbe() throws IOException {
        File probe = new File(dir, "probe");
        probe.mkdirs();
        Files.writeString(new File(probe, "plugin.yml").toPath(),
                "name: ApiProbe\nversion: '1'\nmain: " + ApiProbe.class.getName() + "\n");
        return TestServer.start(dir, true, true, TestServer.NO_UPDATES, probe);
    }

    /**
     * Keeps the entries that start with prefix and cuts the prefix off; for example, "timer
     * handler egg 2" with prefix "timer handler egg " gives "2".
     */
    private static List<String> with(String prefix) {
        return ApiProbe.got.stream().filter(s -> s.startsWith(prefix)).map(s -> s.substring(prefix.length())).toList();
    }

    @Test
    void apiAndCommandsWorkOnTheSameClocks() throws IOException, InterruptedException {
        try (TestServer server = startWithProbe()) {
            String out = server.runAll("aevum timer list", "aevum timer status api", "aevum stopwatch list", "aevum stopwatch status apisw");
            // "(global, 1)" in the list line is the scope and the count of one clock.
            assertTrue(out.contains("∙ api (global, 1)") && out.contains("Timer api: 02:00 (paused)"), out);
            assertTrue(out.contains("∙ apisw (global, 1)") && out.contains("Stopwatch apisw: 00:30 (running)"), out);
            server.run("aevum timer create cmd 90");
            ScopedId cmd = ScopedId.global("cmd");
            assertTrue(AevumAPI.timerExists(cmd) && AevumAPI.isTimerRunning(cmd));
            // Allows one second to pass between the create command and this read.
            assertTrue(AevumAPI.getTimerRemaining(cmd) >= 89, "" + AevumAPI.getTimerRemaining(cmd));
            assertEquals(Scope.GLOBAL, AevumAPI.getTimerScope("cmd"));
            server.run("aevum timer delete cmd");
            // A deleted timer reports -1 remaining.
            assertEquals(-1, AevumAPI.getTimerRemaining(cmd));
            ScopedId idle = ScopedId.global("idle");
            // The stopwatch is stopped right after creation, given 5 s, then left for 1.1 s. The
            // assertion of 5 shows that time spent stopped is not counted and that start resumes
            // from the stored value.
            AevumAPI.createStopwatch(idle);
            AevumAPI.stopStopwatch(idle);
            AevumAPI.addStopwatchTime(idle, 5);
            Thread.sleep(1100);
            AevumAPI.startStopwatch(idle);
            assertEquals(5, AevumAPI.getStopwatchElapsed(idle), "the time before the start does not count");
        }
    }

    @Test
    void eventsAndTickHandlersReachTheOtherPlugin() throws IOException, InterruptedException {
        try (TestServer server = startWithProbe()) {
            server.runAll("aevum timer create egg 2", "aevum timer mark egg half", "aevum stopwatch mark apisw lap");
            // Polls for up to 40 × 100 ms = 4 s for the 2-second timer "egg" to end.
            for (int i = 0; i < 40 && !ApiProbe.got.contains("end egg"); i++) Thread.sleep(100);
            // A snapshot keeps every later assertion on the same contents.
            List<String> got = List.copyOf(ApiProbe.got);
            assertTrue(got.containsAll(List.of("start api 3600", "start egg 2", "mark egg half 2",
                    "stopwatch mark apisw lap", "tick egg 2", "tick egg 1", "end egg")), got.toString());
            // The handler sees exactly two calls for egg, 2 and then 1, which match the "tick egg"
            // events.
            assertEquals(List.of("2", "1"), with("timer handler egg "), got.toString());
            assertEquals(List.of(), with("timer handler api "), "a paused timer does not tick");
            List<String> watch = with("stopwatch handler apisw ");
            assertEquals(watch, with("stopwatch tick apisw "));
            // Over the wait the stopwatch handler saw the same values as the tick events, in
            // order. Two to four values fit a wait of about two to four seconds, and the values
            // are distinct, so each second is reported once.
            assertTrue(watch.size() >= 2 && watch.size() <= 4 && watch.size() == watch.stream().distinct().count(), got.toString());
        }
    }
}
