// Stand-in for PlaceholderAPI (no registry here serves it): the plugin the console host enables unless --no-papi.
package me.clip.placeholderapi;

import org.bukkit.plugin.java.JavaPlugin;

/** PlaceholderAPI as a plugin: other plugins find it enabled; disabling it drops the expansions. */
public class PlaceholderAPIPlugin extends JavaPlugin {

    @Override
    public void onDisable() {
        PlaceholderAPI.unregisterAll();
    }
}
