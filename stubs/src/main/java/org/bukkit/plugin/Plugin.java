// Stand-in for the Bukkit/Spigot server API (not the real one): a loaded plugin.
package org.bukkit.plugin;

import org.bukkit.Server;

public interface Plugin {
    Server getServer();

    String getName();
}
