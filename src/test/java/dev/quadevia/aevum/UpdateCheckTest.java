/*
 * Checks the update notice against a local HTTP server from ModrinthStandIn that offers a chosen
 * newest version, with the running version printed as 1.0.0. A newer offer is logged on the
 * console and, when notify-ops is on, sent to ops who join. The same or an older offer gives no
 * notice. A disabled check makes no request, and an unreachable API only logs a warning while
 * commands keep working.
 */
package dev.quadevia.aevum;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ModrinthStandIn;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateCheckTest {

    private static final String NOTICE = "Aevum New Update Available!";

    @TempDir
    File dir;

    /**
     * At most one version server at a time, stopped after each test and before the next one
     * starts.
     */
    private ModrinthStandIn modrinth;

    @AfterEach
    void stopModrinth() {
        if (modrinth != null) modrinth.stop();
    }

    private TestServer start(String newest, boolean notifyOps) throws Exception {
        if (modrinth != null) modrinth.stop();
        // The server offers the given newest version and 0.9.0, and port() supplies the port that
        // api-url points at.
        modrinth = ModrinthStandIn.start(0, List.of(newest, "0.9.0"));
        return start(true, notifyOps, modrinth.port());
    }

    private TestServer start(boolean enabled, boolean notifyOps, int port) {
        // Both soft dependencies are left out, and api-url points at /v2 on the loopback address
        // and the given port.
        return TestServer.start(dir, false, false, "update-checker:\n  enabled: " + enabled
                + "\n  notify-ops: " + notifyOps + "\n  api-url: http://127.0.0.1:" + port + "/v2\n");
    }

    @Test
    void newerVersionIsAnnouncedOnTheConsoleAndToOpsWhoJoin() throws Exception {
        try (TestServer server = start("1.1.0", true)) {
            assertTrue(server.host.awaitLine("Latest Version: 1.1.0", 3000), server.output());
            assertTrue(server.output().contains(NOTICE + "\nCurrent Version: 1.0.0\nLatest Version: 1.1.0"), server.output());
            String op = server.runAll("op Admin", "join Admin");
            assertTrue(op.contains("[Admin] Aevum » A new update is available!"), op);
            assertTrue(op.contains("[Admin]  ∙ Current: 1.0.0 → Latest: 1.1.0"), op);
            // A join by a non-op prints nothing tagged [Steve].
            assertFalse(server.run("join Steve").contains("[Steve]"), "only ops are told");
        }
    }

    @Test
    void sameOrOlderVersionGivesNoNotice() throws Exception {
        // Equal and older offers both stay silent, and because the check succeeds, no warning is
        // logged either.
        for (String newest : List.of("1.0.0", "0.10.2")) {
            try (TestServer server = start(newest, true)) {
                // 800 ms bounds the wait for a notice that must not appear.
                assertFalse(server.host.awaitLine(NOTICE, 800), newest + ":\n" + server.output());
                assertFalse(server.output().contains("Could not check for updates"), server.output());
            }
        }
    }

    @Test
    void opsAreNotToldWhenNotifyOpsIsOff() throws Exception {
        try (TestServer server = start("1.1.0", false)) {
            assertTrue(server.host.awaitLine(NOTICE, 3000), server.output());
            assertFalse(server.runAll("op Admin", "join Admin").contains("[Admin]"));
        }
    }

    @Test
    void disabledCheckAsksNothingAndAnUnreachableApiOnlyLogsAWarning() throws Exception {
        int closed;
        // Binding port 0 takes a free loopback port; closing the socket at once leaves that port
        // with no listener, so connections to it fail.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = socket.getLocalPort();
        }
        // With the check disabled, no request is made, so no warning appears even though the port
        // is closed.
        try (TestServer server = start(false, true, closed)) {
            assertFalse(server.host.awaitLine("Could not check for updates", 800), server.output());
        }
        try (TestServer server = start(true, true, closed)) {
            assertTrue(server.host.awaitLine("[WARNING] [Aevum] Could not check for updates", 3000), server.output());
            assertFalse(server.output().contains(NOTICE));
            // The failed check does not stop the plugin from serving commands.
            assertTrue(server.run("aevum timer create t 10").contains("Timer t created for 00:10."));
        }
    }
}
