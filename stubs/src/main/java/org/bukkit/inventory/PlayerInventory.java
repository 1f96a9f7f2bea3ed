// Stand-in for the Bukkit/Spigot server API (not the real one): the stand-in has no items, so an inventory is always empty.
package org.bukkit.inventory;

public class PlayerInventory {
    public void clear() {
    }
}
