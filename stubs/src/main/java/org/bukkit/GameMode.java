// Stand-in for the Bukkit/Spigot server API (not the real one): the game mode the plugin sets.
package org.bukkit;

public enum GameMode {
    SURVIVAL
}
