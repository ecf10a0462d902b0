package dev.quadevia.aevum;

import host.ConsoleHost;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The stand-in server with the plugin from {@code target/classes}, started in a
 * folder as the README's start command does, for tests to type into.
 */
final class TestServer implements AutoCloseable {

    /** A config.yml that leaves the update check off. */
    static final String NO_UPDATES = "update-checker:\n  enabled: false\n";

    final File dir;
    final ConsoleHost host;

    private TestServer(File dir, ConsoleHost host) {
        this.dir = dir;
        this.host = host;
    }

    /** With PlaceholderAPI and Stella, no update check. */
    static TestServer start(File dir) {
        // Both PlaceholderAPI and Stella are loaded, and the update check is off, so no test
        // touches the network by default.
        return start(dir, true, true, NO_UPDATES);
    }

    /**
     * @param config  the config.yml to write before the start, or null to keep what is there
     * @param plugins more plugin folders to load after Aevum
     */
    static TestServer start(File dir, boolean papi, boolean stella, String config, File... plugins) {
        try {
            if (config != null) {
                File file = new File(dir, "plugins/Aevum/config.yml");
                // A fresh temp folder has no plugins/Aevum yet, and Files.writeString fails when
                // the parent folder is missing.
                file.getParentFile().mkdirs();
                Files.writeString(file.toPath(), config, StandardCharsets.UTF_8);
            }
            // Whatever the host writes to this stream is discarded; tests read the console through
            // host.output() instead.
            ConsoleHost host = new ConsoleHost(dir, papi, stella, new PrintStream(OutputStream.nullOutputStream()));
            // The plugin under test is loaded before any extra plugin folder.
            host.load(new File("target/classes"));
            for (File plugin : plugins) host.load(plugin);
            host.start();
            return new TestServer(dir, host);
        } catch (IOException | ReflectiveOperationException e) {
            // Checked failures become unchecked, so tests that only start a server need no throws
            // clause.
            throw new IllegalStateException(e);
        }
    }

    /** Runs a console line; the lines it printed, joined. */
    String run(String line) {
        // A command that prints nothing gives an empty string.
        return String.join("\n", host.run(line));
    }

    /** Runs several console lines; everything they printed, joined. */
    String runAll(String... lines) {
        StringBuilder out = new StringBuilder();
        // Each command's text ends with a newline, so the last line of one never runs into the
        // first line of the next.
        for (String line : lines) out.append(run(line)).append('\n');
        return out.toString();
    }

    /** Everything printed since the start. */
    String output() {
        return String.join("\n", host.output());
    }

    /** Waits up to {@code millis} for a line containing the text, printed from now on. */
    boolean await(String contains, long millis) {
        return host.awaitLine(contains, host.output().size(), millis);
    }

    List<String> lines() {
        return host.output();
    }

    @Override
    public void close() {
        host.stop();
    }
}
