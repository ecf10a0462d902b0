// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: what a completion handler is given.
package dev.quadevia.aevum.acf;

import org.bukkit.command.CommandSender;

/** What a completion handler sees: the sender and the word being typed. */
public class BukkitCommandCompletionContext {

    private final CommandSender sender;
    private final String input;

    public BukkitCommandCompletionContext(CommandSender sender, String input) {
        this.sender = sender;
        this.input = input;
    }

    public CommandSender getSender() {
        return sender;
    }

    public String getInput() {
        return input;
    }
}
