// Stand-in for the Bukkit API (no registry here serves it): only what the plug-ins and the stand-in server call.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);
}
