// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: a Bukkit sender as a command issuer.
package dev.quadevia.aevum.acf;

import org.bukkit.command.CommandSender;

/** A {@link CommandSender} as a {@link CommandIssuer}. */
public class BukkitCommandIssuer implements CommandIssuer {

    private final CommandSender sender;

    public BukkitCommandIssuer(CommandSender sender) {
        this.sender = sender;
    }

    public CommandSender getIssuer() {
        return sender;
    }
}
