package dev.quadevia.aevum.hook.papi;

import dev.quadevia.aevum.hook.Hook;
import dev.quadevia.aevum.utils.SoftDependency;

/**
 * PlaceholderAPI integration. The {@link AevumExpansion} is only
 * instantiated here, i.e. only when PlaceholderAPI is present.
 */
public class PlaceholderHook extends Hook {

    @Override
    public String id() {
        return "placeholderapi";
    }

    @Override
    public boolean canRegister() {
        return SoftDependency.PLACEHOLDERAPI.isPresent();
    }

    @Override
    public void enable() {
        // Only reached after canRegister, so AevumExpansion, a PlaceholderAPI subclass, is never
        // constructed without PlaceholderAPI.
        new AevumExpansion().register();
    }
}
