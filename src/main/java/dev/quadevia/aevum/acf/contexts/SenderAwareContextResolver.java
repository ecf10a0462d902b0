/*
 * Deprecated subtype of IssuerAwareContextResolver that adds no methods of its own.
 */
package dev.quadevia.aevum.acf.contexts;

import dev.quadevia.aevum.acf.CommandExecutionContext;
import dev.quadevia.aevum.acf.CommandIssuer;

/**
 * Any implementation is also an IssuerAwareContextResolver.
 */
@Deprecated
public interface SenderAwareContextResolver<T, C extends CommandExecutionContext<?, ? extends CommandIssuer>> extends IssuerAwareContextResolver<T, C> {
}
