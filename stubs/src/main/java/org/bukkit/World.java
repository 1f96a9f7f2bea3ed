// Stand-in for the Bukkit/Spigot server API (not the real one): a flat world, solid below y 64 and air from y 64 up.
package org.bukkit;

public class World {
    static final int GROUND = 64;

    private final String name;
    private final Environment environment;

    public enum Environment {
        NORMAL, NETHER
    }

    public World(String name, Environment environment) {
        this.name = name;
        this.environment = environment;
    }

    public String getName() {
        return name;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Location getSpawnLocation() {
        return new Location(this, 0, GROUND, 0);
    }
}
