// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: whoever runs a command.
package dev.quadevia.aevum.acf;

/** Whoever runs a command. */
public interface CommandIssuer {
}
