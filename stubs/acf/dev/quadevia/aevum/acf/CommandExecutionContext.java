// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the state a context resolver reads its argument from.
package dev.quadevia.aevum.acf;

import java.util.List;

/** What a context resolver sees: the issuer and the words not yet consumed. */
public class CommandExecutionContext<CEC, I extends CommandIssuer> {

    private final I issuer;
    private final List<String> args;

    public CommandExecutionContext(I issuer, List<String> args) {
        this.issuer = issuer;
        this.args = args;
    }

    public I getIssuer() {
        return issuer;
    }

    /** Consumes and returns the next word, or null. */
    public String popFirstArg() {
        return args.isEmpty() ? null : args.remove(0);
    }
}
