/*
 * Adds no methods to ContextResolver, so implementations are distinguished only by this type.
 */
package dev.quadevia.aevum.acf.contexts;

import dev.quadevia.aevum.acf.CommandExecutionContext;
import dev.quadevia.aevum.acf.CommandIssuer;

/**
 * Resolution still goes through the inherited getContext.
 */
public interface IssuerOnlyContextResolver<T, C extends CommandExecutionContext<?, ? extends CommandIssuer>> extends ContextResolver<T, C> {
}
