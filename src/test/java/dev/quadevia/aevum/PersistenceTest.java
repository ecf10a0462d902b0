/*
 * Checks that clocks are saved to plugins/Aevum/data.json when the server stops and restored on
 * the next start: running and paused timers and stopwatches of each scope, and their marks. Also
 * covers a corrupt file and an expired timer. The first server's try block must close before the
 * file is checked, because it is written on stop.
 */
package dev.quadevia.aevum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PersistenceTest {

    @TempDir
    File dir;

    @Test
    void liveClocksAreSavedOnStopAndRestoredOnStart() {
        try (TestServer server = TestServer.start(dir)) {
            server.runAll("join Steve", "team red Steve",
                    "aevum timer create g 10m", "aevum timer mark g half",
                    "aevum timer create p 5m player Steve",
                    "aevum timer create t 3m team red", "aevum timer pause t red",
                    "aevum stopwatch create w", "aevum stopwatch set w 90", "aevum stopwatch mark w lap",
                    "aevum stopwatch create q player Steve", "aevum stopwatch set q 20 Steve",
                    "aevum stopwatch pause q Steve");
        }
        File data = new File(dir, "plugins/Aevum/data.json");
        assertTrue(data.isFile(), "data.json written on stop");

        // A second server in the same folder loads the file the first one left.
        try (TestServer server = TestServer.start(dir, true, true, null)) {
            String log = server.output();
            assertTrue(log.contains("Restored 3 timer(s).") && log.contains("Restored 2 stopwatch(es)."), log);
            // The file is removed after a successful load.
            assertFalse(data.exists(), "data.json deleted after the load");
            String out = server.runAll("join Steve", "team red Steve",
                    "aevum timer status g", "aevum timer marks g", "aevum timer status p Steve",
                    "aevum timer status t red", "aevum stopwatch status w", "aevum stopwatch marks w",
                    "aevum stopwatch status q Steve");
            // Running clocks may lose a few seconds between restore and status, so 10:00 or 09:5x
            // are both accepted.
            assertTrue(out.matches("(?s).*Timer g: (10:00|09:5\\d) \\(running\\).*"), out);
            assertTrue(out.matches("(?s).*half - (10:00|09:5\\d).*"), out);
            assertTrue(out.matches("(?s).*Timer p \\(Steve\\): (05:00|04:5\\d) \\(running\\).*"), out);
            // Paused clocks do not move, so their values are matched exactly.
            assertTrue(out.contains("Timer t (red): 03:00 (paused)"), out);
            assertTrue(out.matches("(?s).*Stopwatch w: 01:3\\d \\(running\\).*"), out);
            assertTrue(out.contains("lap - 01:30"), out);
            assertTrue(out.contains("Stopwatch q (Steve): 00:20 (paused)"), out);
        }
    }

    @Test
    void corruptFileIsKeptUnloadedAndExpiredTimersAreDropped() throws Exception {
        File data = new File(dir, "plugins/Aevum/data.json");
        data.getParentFile().mkdirs();
        // Truncated JSON that cannot be parsed.
        String corrupt = "{\"timers\": [{\"name\": \"g\", \"scope\": \"GLOBAL\", \"remain";
        Files.writeString(data.toPath(), corrupt);
        try (TestServer server = TestServer.start(dir)) {
            assertTrue(server.output().contains("[SEVERE] [Aevum] Failed to load data.json"), server.output());
            assertTrue(server.run("aevum timer list").contains("There are no timers."));
            // On a failed load the file stays byte for byte and no timer is created.
            assertEquals(corrupt, Files.readString(data.toPath()), "the corrupt file is kept");
        }

        // A timer with 0 remaining is dropped as expired, so only one of the two is restored.
        Files.writeString(data.toPath(), "{\"timers\": ["
                + "{\"name\": \"gone\", \"scope\": \"GLOBAL\", \"remaining\": 0, \"paused\": false},"
                + "{\"name\": \"kept\", \"scope\": \"GLOBAL\", \"remaining\": 30, \"paused\": false}],"
                + " \"stopwatches\": []}");
        try (TestServer server = TestServer.start(dir)) {
            assertTrue(server.output().contains("Restored 1 timer(s)."), server.output());
            String list = server.run("aevum timer list");
            assertTrue(list.contains("kept (global, 1)") && !list.contains("gone"), list);
            assertFalse(data.exists());
        }
    }
}
