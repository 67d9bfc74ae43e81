// Stand-in for the Bukkit API (no registry here serves it): only what the plug-ins and the stand-in server call.
package org.bukkit.entity;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {
    String getDisplayName();

    void kickPlayer(String message);
}
