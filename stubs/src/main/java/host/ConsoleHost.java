// Stand-in server (console host) for running Aevum here: plugins, 20-tick main thread, console lines, output.
package host;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.LockSupport;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.regex.Pattern;

import dev.quadevia.stella.StellaPlugin;
import dev.quadevia.stella.api.StellaAPI;
import dev.quadevia.stella.team.Team;
import me.clip.placeholderapi.PlaceholderAPI;
import me.clip.placeholderapi.PlaceholderAPIPlugin;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The stand-in server. In-process use (tests):
 * <pre>
 * ConsoleHost host = new ConsoleHost(serverDir, true, true, System.out);
 * host.load(new File("target/classes"));
 * host.start();
 * List&lt;String&gt; lines = host.run("aevum help");
 * host.stop();
 * </pre>
 * From the command line, {@link #main} does the same with the lines typed on standard input.
 */
public final class ConsoleHost implements Server {

    private static final Logger LOG = Logger.getLogger("Server");
    private static final Pattern COLOUR = Pattern.compile("§x(?:§[0-9a-fA-F]){6}|§.?", Pattern.DOTALL);
    private static final String UNKNOWN = "Unknown command. Type \"/help\" for help.";
    private static final long TICK_NANOS = 50_000_000L;

    private final File serverDir;
    private final PrintStream out;
    private final List<String> lines = new ArrayList<>();
    private final HostScheduler scheduler = new HostScheduler();
    private final HostPluginManager pluginManager = new HostPluginManager(scheduler);
    private final Commands commandMap = new Commands();
    private final Console console = new Console();
    private final List<HostPlayer> players = new CopyOnWriteArrayList<>();
    /** Operators by lower-case name, kept while they are offline, as a server's ops list is. */
    private final Set<String> ops = ConcurrentHashMap.newKeySet();
    /** One loader for all plugin jars, in command-line order, so each plugin sees the others' classes. */
    private final PluginLoader loader = new PluginLoader();
    private final Handler logPrinter = new LogPrinter();
    private final Queue<Pending> queue = new ArrayDeque<>();
    private boolean accepting;
    private volatile boolean running;
    private Thread mainThread;

    /** A host over {@code serverDir} (plugins get {@code plugins/<name>/} in it) that prints to {@code out}. */
    public ConsoleHost(File serverDir, boolean papi, boolean stella, PrintStream out) {
        this.serverDir = serverDir;
        this.out = out;
        takeOver();
        if (papi) builtIn(new PlaceholderAPIPlugin(), "PlaceholderAPI", "2.11.6");
        if (stella) builtIn(new StellaPlugin(), "Stella", "1.0");
    }

    /** Runs the host: {@code [--dir <serverDir>] [--no-papi] [--no-stella] <plugin.jar or classes dir>...}. */
    public static void main(String[] args) throws IOException {
        File dir = new File(".");
        boolean papi = true;
        boolean stella = true;
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--dir" -> {
                    if (++i == args.length) usage();
                    dir = new File(args[i]);
                }
                case "--no-papi" -> papi = false;
                case "--no-stella" -> stella = false;
                default -> {
                    if (args[i].startsWith("--")) usage();
                    paths.add(args[i]);
                }
            }
        }
        ConsoleHost host = new ConsoleHost(dir, papi, stella, System.out);
        for (String path : paths) {
            try {
                host.load(new File(path));
            } catch (Exception e) {
                LOG.log(Level.SEVERE, "Could not load '" + path + "'", e);
            }
        }
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while (host.isRunning() && (line = in.readLine()) != null) {
            if (!line.isBlank()) host.run(line);
        }
        host.stop();
        System.out.flush();
        System.exit(0);
    }

    private static void usage() {
        System.err.println("Usage: java -jar server.jar [--dir <serverDir>] [--no-papi] [--no-stella]"
                + " <plugin.jar or classes dir>...");
        System.exit(2);
    }

    // ---- in-process API ----

    /**
     * Loads a plugin from a jar or a classes directory: reads its {@code plugin.yml}, creates its main class
     * and gives it its data folder. Call before {@link #start()}.
     */
    public JavaPlugin load(File path) throws IOException, ReflectiveOperationException {
        if (mainThread != null) throw new IllegalStateException("Load plugins before start()");
        File file = path.getAbsoluteFile();
        PluginDescriptionFile description;
        if (file.isDirectory()) {
            try (InputStream in = new FileInputStream(new File(file, "plugin.yml"))) {
                description = new PluginDescriptionFile(in);
            }
        } else {
            try (JarFile jar = new JarFile(file)) {
                JarEntry entry = jar.getJarEntry("plugin.yml");
                if (entry == null) throw new FileNotFoundException("No plugin.yml in " + file);
                try (InputStream in = jar.getInputStream(entry)) {
                    description = new PluginDescriptionFile(in);
                }
            }
        }
        loader.add(file.toURI().toURL());
        Class<?> main = Class.forName(description.getMain(), true, loader);
        JavaPlugin plugin = main.asSubclass(JavaPlugin.class).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(serverDir, "plugins/" + description.getName()));
        pluginManager.add(plugin);
        return plugin;
    }

    /** Starts the main thread, which enables the plugins (built-in ones first); returns once they are enabled. */
    public void start() {
        if (mainThread != null) throw new IllegalStateException("Already started");
        takeOver();
        synchronized (queue) {
            accepting = true;
        }
        running = true;
        CountDownLatch enabled = new CountDownLatch(1);
        mainThread = new Thread(() -> mainLoop(enabled), "Server thread");
        mainThread.start();
        awaitQuietly(enabled);
    }

    /**
     * Runs a console line on the main thread (a host word or a command) and returns the lines printed
     * from the moment it was queued until it has run.
     */
    public List<String> run(String line) {
        Pending pending = new Pending(line);
        int from;
        synchronized (queue) {
            if (!accepting) throw new IllegalStateException("The host is not running");
            from = outputSize();
            queue.add(pending);
        }
        awaitQuietly(pending.done);
        synchronized (lines) {
            return new ArrayList<>(lines.subList(from, lines.size()));
        }
    }

    /** Every line printed so far. */
    public List<String> output() {
        synchronized (lines) {
            return new ArrayList<>(lines);
        }
    }

    /** Waits until some printed line (from the start) contains the text; false on timeout. */
    public boolean awaitLine(String contains, long timeoutMillis) {
        return awaitLine(contains, 0, timeoutMillis);
    }

    /** Waits until a line printed at index {@code fromLine} or later contains the text; false on timeout. */
    public boolean awaitLine(String contains, int fromLine, long timeoutMillis) {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        synchronized (lines) {
            int i = Math.max(0, fromLine);
            while (true) {
                for (; i < lines.size(); i++) {
                    if (lines.get(i).contains(contains)) return true;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) return false;
                try {
                    lines.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }
    }

    /** Disables the plugins (in reverse order) and ends the main thread; returns once it has ended. */
    public void stop() {
        if (mainThread == null) return;
        if (Thread.currentThread() == mainThread) {
            shutdown();
            return;
        }
        try {
            run("stop");
        } catch (IllegalStateException alreadyStopped) {
            // nothing to do
        }
        try {
            mainThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Whether the main thread runs (started and not stopped). */
    public boolean isRunning() {
        return running;
    }

    /** Prints a line (or several) to the output, colour codes stripped; any thread may call it. */
    public void print(String text) {
        print(text, "");
    }

    void print(String message, String prefix) {
        String clean = COLOUR.matcher(String.valueOf(message)).replaceAll("");
        synchronized (lines) {
            for (String line : clean.split("\\R")) {
                out.println(prefix + line);
                lines.add(prefix + line);
            }
            lines.notifyAll();
        }
    }

    private int outputSize() {
        synchronized (lines) {
            return lines.size();
        }
    }

    // ---- main thread ----

    private void mainLoop(CountDownLatch enabled) {
        try {
            for (JavaPlugin plugin : pluginManager.getPlugins()) pluginManager.enable(plugin);
        } finally {
            enabled.countDown();
        }
        long tick = 0;
        long next = System.nanoTime();
        while (running) {
            tick++;
            try {
                scheduler.heartbeat(tick);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Error in tick " + tick, e);
            }
            runQueuedLines();
            next += TICK_NANOS;
            long wait;
            while (running && (wait = next - System.nanoTime()) > 0) LockSupport.parkNanos(wait);
            if (System.nanoTime() - next > 1_000_000_000L) next = System.nanoTime();
        }
        synchronized (queue) {
            accepting = false;
            for (Pending pending : queue) pending.done.countDown();
            queue.clear();
        }
        scheduler.shutdown();
        try {
            loader.close();
        } catch (IOException ignored) {
            // closing is best effort
        }
    }

    private void runQueuedLines() {
        List<Pending> batch;
        synchronized (queue) {
            batch = new ArrayList<>(queue);
            queue.clear();
        }
        for (Pending pending : batch) {
            try {
                if (running) handle(pending.line);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Error running console line '" + pending.line + "'", e);
            } finally {
                pending.done.countDown();
            }
        }
    }

    private void shutdown() {
        List<JavaPlugin> plugins = pluginManager.getPlugins();
        Collections.reverse(plugins);
        for (JavaPlugin plugin : plugins) pluginManager.disable(plugin);
        running = false;
    }

    /** A host word or, failing that, a command of the console. */
    private void handle(String line) {
        String text = line.stripLeading();
        int space = text.indexOf(' ');
        String word = (space < 0 ? text.strip() : text.substring(0, space)).toLowerCase(Locale.ROOT);
        String rest = space < 0 ? "" : text.substring(space + 1);
        switch (word) {
            case "join" -> join(rest.strip());
            case "op" -> op(rest.strip());
            case "as" -> as(rest.strip());
            case "team" -> team(rest.strip());
            case "papi" -> {
                if (pluginManager.isPluginEnabled("PlaceholderAPI")) papi(rest.strip());
                else dispatchCommand(console, text.strip());
            }
            case "tab" -> tab(rest.stripLeading());
            case "stop" -> shutdown();
            default -> dispatchCommand(console, text.strip());
        }
    }

    private void join(String name) {
        if (name.isEmpty() || name.contains(" ")) {
            print("Usage: join <name>");
        } else if (getPlayerExact(name) != null) {
            print(name + " is already online");
        } else {
            HostPlayer player = new HostPlayer(this, name);
            player.setOp(ops.contains(name.toLowerCase(Locale.ROOT)));
            players.add(player);
            pluginManager.callEvent(new PlayerJoinEvent(player));
            print(name + " joined the game");
        }
    }

    private void op(String name) {
        if (name.isEmpty() || name.contains(" ")) {
            print("Usage: op <name>");
            return;
        }
        ops.add(name.toLowerCase(Locale.ROOT));
        HostPlayer player = (HostPlayer) getPlayerExact(name);
        if (player != null) player.setOp(true);
        print("Made " + name + " a server operator");
    }

    private void as(String rest) {
        int space = rest.indexOf(' ');
        if (space < 0) {
            print("Usage: as <player> <command line>");
            return;
        }
        HostPlayer player = online(rest.substring(0, space));
        if (player != null) player.performCommand(rest.substring(space + 1).strip());
    }

    private void team(String rest) {
        if (rest.isEmpty()) {
            print("Usage: team <id> [member names...]");
            return;
        }
        if (!pluginManager.isPluginEnabled("Stella")) {
            print("Stella is not enabled");
            return;
        }
        String[] words = rest.split("\\s+");
        Set<UUID> members = new LinkedHashSet<>();
        List<String> names = Arrays.asList(words).subList(1, words.length);
        for (String name : names) {
            Player player = getPlayerExact(name);
            members.add(player != null ? player.getUniqueId() : HostPlayer.offlineId(name));
        }
        StellaAPI.putTeam(new Team(words[0], members));
        print("Team " + words[0] + ": " + (names.isEmpty() ? "(no members)" : String.join(", ", names)));
    }

    private void papi(String rest) {
        String[] words = rest.split("\\s+", 3);
        if (words.length < 3 || !words[0].equalsIgnoreCase("parse")) {
            print("Usage: papi parse <player> <text>");
            return;
        }
        Player online = getPlayerExact(words[1]);
        OfflinePlayer player = online != null ? online : HostPlayer.offline(words[1], HostPlayer.offlineId(words[1]));
        print(PlaceholderAPI.setPlaceholders(player, words[2]));
    }

    private void tab(String partial) {
        if (partial.startsWith("/")) partial = partial.substring(1);
        int space = partial.indexOf(' ');
        List<String> completions = new ArrayList<>();
        if (space < 0) {
            String prefix = partial.toLowerCase(Locale.ROOT);
            for (String label : commandMap.known.keySet()) {
                if (label.startsWith(prefix)) completions.add(label);
            }
            Collections.sort(completions);
        } else {
            String label = partial.substring(0, space).toLowerCase(Locale.ROOT);
            String[] args = partial.substring(space + 1).split(" ", -1);
            Command command = commandMap.getCommand(label);
            try {
                if (command != null) completions.addAll(command.tabComplete(console, label, args));
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Error tab-completing '" + partial + "'", e);
            }
        }
        print("Completions: " + (completions.isEmpty() ? "(none)" : String.join(", ", completions)));
    }

    private HostPlayer online(String name) {
        HostPlayer player = (HostPlayer) getPlayerExact(name);
        if (player == null) print("No player named " + name + " is online");
        return player;
    }

    private void builtIn(JavaPlugin plugin, String name, String version) {
        plugin.init(this, new PluginDescriptionFile(name, version, plugin.getClass().getName()),
                new File(serverDir, "plugins/" + name));
        pluginManager.add(plugin);
    }

    /** Makes this host the one {@link Bukkit} answers for and the printer of every log record. */
    private void takeOver() {
        Bukkit.setServer(this);
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) root.removeHandler(handler);
        root.addHandler(logPrinter);
    }

    private static void awaitQuietly(CountDownLatch latch) {
        boolean interrupted = false;
        while (true) {
            try {
                latch.await();
                break;
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) Thread.currentThread().interrupt();
    }

    // ---- Server ----

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    @Override
    public Player getPlayerExact(String name) {
        for (HostPlayer player : players) {
            if (player.getName().equalsIgnoreCase(name)) return player;
        }
        return null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (HostPlayer player : players) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : HostPlayer.offline(null, id);
    }

    @Override
    public HostPluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public HostScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String line = commandLine.startsWith("/") ? commandLine.substring(1) : commandLine;
        String[] words = line.split(" ");
        Command command = words.length == 0 ? null : commandMap.getCommand(words[0]);
        if (command == null) {
            sender.sendMessage(UNKNOWN);
            return false;
        }
        try {
            command.execute(sender, words[0].toLowerCase(Locale.ROOT), Arrays.copyOfRange(words, 1, words.length));
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Unhandled exception executing command '" + line + "'", e);
        }
        return true;
    }

    @Override
    public int broadcastMessage(String message) {
        List<HostPlayer> online = new ArrayList<>(players);
        // Every online player gets the message here with no permission check, whereas Bukkit sends
        // a broadcast only to holders of bukkit.broadcast.user.
        for (HostPlayer player : online) player.sendMessage(message);
        console.sendMessage(message);
        return online.size();
    }

    // ---- parts ----

    /** A console line waiting for the main thread. */
    private static final class Pending {

        final String line;
        final CountDownLatch done = new CountDownLatch(1);

        Pending(String line) {
            this.line = line;
        }
    }

    /** A class loader that takes more jars after it is made: the plugins' shared loader. */
    private static final class PluginLoader extends URLClassLoader {

        PluginLoader() {
            super(new URL[0], ConsoleHost.class.getClassLoader());
        }

        void add(URL url) {
            addURL(url);
        }
    }

    /** The command map: lower-case label (and {@code prefix:label}) to command. */
    private static final class Commands implements CommandMap {

        final Map<String, Command> known = new ConcurrentHashMap<>();

        @Override
        public boolean register(String fallbackPrefix, Command command) {
            // Only the command's name is registered, in both the plain and the prefix:name form;
            // Bukkit's command map also registers each alias the command declares.
            String label = command.getName().toLowerCase(Locale.ROOT).trim();
            known.put(fallbackPrefix.toLowerCase(Locale.ROOT).trim() + ":" + label, command);
            return known.putIfAbsent(label, command) == null;
        }

        @Override
        public Command getCommand(String name) {
            return known.get(name.toLowerCase(Locale.ROOT));
        }
    }

    /** The console: every permission, messages printed as they are. */
    private final class Console implements ConsoleCommandSender {

        @Override
        public void sendMessage(String message) {
            print(message);
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean isOp() {
            return true;
        }

        @Override
        public boolean hasPermission(String permission) {
            // This grants every permission, even one whose default is false, which Bukkit's
            // operator console would not hold unless it were granted explicitly.
            return true;
        }
    }

    /** Prints log records as {@code [LEVEL] [logger] message} plus the stack trace. */
    private final class LogPrinter extends Handler {

        private final SimpleFormatter formatter = new SimpleFormatter();

        @Override
        public void publish(LogRecord record) {
            if (!isLoggable(record)) return;
            StringBuilder text = new StringBuilder()
                    .append('[').append(record.getLevel().getName()).append("] [")
                    .append(record.getLoggerName()).append("] ").append(formatter.formatMessage(record));
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                text.append(System.lineSeparator()).append(trace);
            }
            print(text.toString());
        }

        @Override
        public void flush() {
            out.flush();
        }

        @Override
        public void close() {
        }
    }
}
