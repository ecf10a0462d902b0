// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the error a resolver or command throws for a bad argument.
package dev.quadevia.aevum.acf;

/** A bad argument: its message is shown to the sender, followed by the syntax if asked. */
public class InvalidCommandArgument extends RuntimeException {

    private final boolean showSyntax;

    public InvalidCommandArgument(String message, boolean showSyntax) {
        super(message);
        this.showSyntax = showSyntax;
    }

    public boolean shouldShowSyntax() {
        return showSyntax;
    }
}
