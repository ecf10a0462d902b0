/*
 * Starts a console-hosted server with the plugin in a temporary folder and checks the enable and
 * disable log lines, the config.yml and messages.yml it writes, and that the aevum command exists.
 * The second case starts without either soft dependency and checks that the plugin still creates a
 * timer.
 */
package dev.quadevia.aevum;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartStopTest {

    /**
     * A fresh folder for each test, so the files checked below can only come from this start.
     */
    @TempDir
    File dir;

    @Test
    void startWritesFilesRegistersAndStopPrintsBanner() {
        TestServer server = TestServer.start(dir);
        String started = server.output();
        assertTrue(started.contains("Soft dependencies: PlaceholderAPI ✓ Stella ✓"), started);
        assertTrue(started.contains("Hook enabled: placeholderapi"), started);
        assertTrue(started.contains("Aevum plugin enabled!"), started);
        assertTrue(new File(dir, "plugins/Aevum/config.yml").isFile());
        assertTrue(new File(dir, "plugins/Aevum/messages.yml").isFile());
        // An unregistered command gets the server's unknown-command reply, so the absence of that
        // reply shows the aevum root was registered.
        assertFalse(server.run("aevum").contains("Unknown command. Type"), "the aevum command is registered");

        // close stops the host, which disables the plugin; the disable banner is then read from
        // the output gathered so far.
        server.close();
        assertTrue(server.output().contains("Aevum plugin disabled!"));
    }

    @Test
    void missingSoftDependenciesAreLoggedAndThePluginStillRuns() {
        // The two false flags leave out PlaceholderAPI and Stella, and NO_UPDATES keeps the update
        // check off.
        try (TestServer server = TestServer.start(dir, false, false, TestServer.NO_UPDATES)) {
            assertTrue(server.output().contains("Soft dependencies: PlaceholderAPI ✗ Stella ✗"));
            assertFalse(server.output().contains("Hook enabled"));
            assertTrue(server.run("aevum timer create t 10").contains("Timer t created for 00:10."));
        }
    }
}
