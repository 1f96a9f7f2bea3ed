// Stand-in for the Bukkit/Spigot server API (not the real one): the block types the plugin names, and the ground.
package org.bukkit;

public enum Material {
    AIR, WATER, STONE
}
