// Stand-in for the Bukkit/Spigot server API (not the real one): the sounds the plugin plays.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_BIT, BLOCK_BEACON_POWER_SELECT
}
