// Stand-in for the Bukkit/Spigot server API (not the real one): a potion effect type, looked up by name.
// The stand-in knows only a few types.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Map;

public final class PotionEffectType {
    private static final Map<String, PotionEffectType> byName = new HashMap<>();

    public static final PotionEffectType FIRE_RESISTANCE = new PotionEffectType("FIRE_RESISTANCE");
    public static final PotionEffectType SPEED = new PotionEffectType("SPEED");

    private final String name;

    private PotionEffectType(String name) {
        this.name = name;
        byName.put(name, this);
    }

    public static PotionEffectType getByName(String name) {
        return byName.get(name.toUpperCase());
    }

    public String getName() {
        return name;
    }
}
