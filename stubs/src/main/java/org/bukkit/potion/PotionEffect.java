// Stand-in for the Bukkit/Spigot server API (not the real one): a potion effect; it refuses a null type.
package org.bukkit.potion;

public class PotionEffect {
    private final PotionEffectType type;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        // Ambient defaults to true here, while Bukkit's three-argument constructor makes it false.
        this(type, duration, amplifier, true, true, true);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles, boolean icon) {
        if (type == null)
            throw new IllegalArgumentException("effect type cannot be null");
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffectType getType() {
        return type;
    }

    @Override
    public String toString() {
        return String.format("%s(%d ticks, amplifier %d, ambient %b, particles %b, icon %b)", type.getName(), duration, amplifier, ambient, particles, icon);
    }
}
