// Stand-in for the Bukkit/Spigot server API (not the real one): a point in a world.
package org.bukkit;

import org.bukkit.block.Block;

public class Location {
    private final World world;
    private final double x;
    private final double y;
    private final double z;

    public Location(World world, double x, double y, double z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public double getZ() {
        return z;
    }

    public Block getBlock() {
        // Bukkit reads the world's stored block; this stub chooses it from y alone.
        return new Block(y < World.GROUND ? Material.STONE : Material.AIR);
    }

    @Override
    public String toString() {
        return world.getName() + " " + x + " " + y + " " + z;
    }
}
