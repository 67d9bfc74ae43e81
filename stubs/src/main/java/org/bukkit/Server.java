// Stand-in for the Bukkit API (no registry here serves it): only what the plug-ins and the stand-in server call.
package org.bukkit;

import java.util.logging.Logger;

import org.bukkit.plugin.PluginManager;

public interface Server {
    PluginManager getPluginManager();

    Logger getLogger();

    int broadcastMessage(String message);
}
