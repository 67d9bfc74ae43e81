// Stand-in for the Bukkit API (no registry here serves it): only what the plug-ins and the stand-in server call.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    boolean copyDefaults;

    public FileConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
