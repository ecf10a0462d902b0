// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the base class of annotated command classes.
package dev.quadevia.aevum.acf;

/** Base of command classes; their annotations say what they handle. */
public abstract class BaseCommand {
}
