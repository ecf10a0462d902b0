// Stand-in for Stella, the maker's team plugin (no registry here serves it): the plugin the host enables by default.
package dev.quadevia.stella;

import dev.quadevia.stella.api.StellaAPI;

import org.bukkit.plugin.java.JavaPlugin;

/** Stella as a plugin: while it is enabled, other plugins find it enabled; disabling it forgets the teams. */
public class StellaPlugin extends JavaPlugin {

    @Override
    public void onDisable() {
        StellaAPI.clear();
    }
}
