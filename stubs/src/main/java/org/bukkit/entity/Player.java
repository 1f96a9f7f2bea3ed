// Stand-in for the Bukkit/Spigot server API (not the real one): an online player. It keeps and
// prints, with its name, what reaches it: messages, titles, sounds, potion effects and teleports.
package org.bukkit.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.potion.PotionEffect;

public class Player implements CommandSender {
    private final Server server;
    private final String name;
    private final PlayerInventory inventory = new PlayerInventory();
    private final List<String> messages = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private final List<PotionEffect> potionEffects = new ArrayList<>();
    private Location location;
    private double health = 20;
    private boolean dead;
    private int foodLevel = 20;
    private GameMode gameMode = GameMode.SURVIVAL;
    private boolean flying;
    private boolean invulnerable;

    public Player(Server server, String name, Location location) {
        this.server = server;
        this.name = name;
        this.location = location;
    }

    public class Spigot {
        public void respawn() {
            if (dead) {
                dead = false;
                // Health is reset to a fixed 20 here, while Bukkit restores the player's maximum
                // health.
                health = 20;
                teleport(server.getWorld("world").getSpawnLocation());
            }
        }
    }

    public Spigot spigot() {
        return new Spigot();
    }

    private void print(String what) {
        System.out.println("[" + name + "] " + what);
    }

    public String getName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        messages.add(message);
        print(message);
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        String shown = subtitle == null ? title : title + " / " + subtitle;
        titles.add(shown);
        print("title: " + shown);
    }

    /**
     * Location, volume and pitch are ignored, and only the sound is recorded.
     */
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        sounds.add(sound);
        print("sound: " + sound);
    }

    public void addPotionEffects(Collection<PotionEffect> effects) {
        // Every effect is appended, even one whose type is already held, while Bukkit keeps at
        // most one active effect per type.
        potionEffects.addAll(effects);
        print("potion effects: " + effects);
    }

    public Location getLocation() {
        return location;
    }

    public World getWorld() {
        return location.getWorld();
    }

    public void teleport(Location location) {
        this.location = location;
        print("teleported to " + location);
    }

    // Health 0 or less kills the player and fires PlayerDeathEvent.
    public void setHealth(double health) {
        // Any value is accepted here, while Bukkit throws IllegalArgumentException for health
        // below zero or above the maximum.
        this.health = health;
        if (health <= 0 && !dead) {
            dead = true;
            print("died");
            server.getPluginManager().callEvent(new PlayerDeathEvent(this));
        }
    }

    public boolean isDead() {
        return dead;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public void setFlying(boolean flying) {
        this.flying = flying;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public List<String> getMessages() {
        return messages;
    }

    public List<String> getTitles() {
        return titles;
    }

    public Collection<PotionEffect> getActivePotionEffects() {
        return potionEffects;
    }
}
