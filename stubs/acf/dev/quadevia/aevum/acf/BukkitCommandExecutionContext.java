// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the execution context for Bukkit senders.
package dev.quadevia.aevum.acf;

import java.util.List;

/** Execution context of a Bukkit command. */
public class BukkitCommandExecutionContext extends CommandExecutionContext<BukkitCommandExecutionContext, BukkitCommandIssuer> {

    public BukkitCommandExecutionContext(BukkitCommandIssuer issuer, List<String> args) {
        super(issuer, args);
    }
}
