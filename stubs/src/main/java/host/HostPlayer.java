// Stand-in server (console host) for running Aevum here: a player made by the host's join word, or an unknown one.
package host;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** An online player whose messages the host prints as {@code [name] text}. */
public final class HostPlayer implements Player {

    private final ConsoleHost host;
    private final String name;
    private final UUID id;
    private volatile boolean op;

    /** A player of {@code host} with the UUID that an offline-mode server gives the name. */
    public HostPlayer(ConsoleHost host, String name) {
        this.host = host;
        this.name = name;
        this.id = offlineId(name);
    }

    /** The UUID an offline-mode server gives a player name. */
    public static UUID offlineId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player the server does not know (name may be null), as {@code getOfflinePlayer} gives. */
    public static OfflinePlayer offline(String name, UUID id) {
        return new Offline(name, id);
    }

    /** A player known only by name (maybe null) and UUID. */
    private record Offline(String getName, UUID getUniqueId) implements OfflinePlayer {
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public void sendMessage(String message) {
        host.print(message, "[" + name + "] ");
    }

    @Override
    public boolean isOp() {
        return op;
    }

    /** Makes the player an operator or not. */
    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }

    @Override
    public boolean performCommand(String command) {
        return host.dispatchCommand(this, command);
    }
}
