// Stand-in for the Bukkit/Spigot server API (not the real one): a class with @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
