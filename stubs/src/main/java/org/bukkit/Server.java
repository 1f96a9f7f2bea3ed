// Stand-in for the Bukkit/Spigot server (not a real one): it loads plugins from plugin.yml, keeps two
// flat worlds and the online players, dispatches commands and events, and runs a tick scheduler.
// main() is a small console that starts it with the jars in ./plugins.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

public class Server {
    private final File pluginsFolder;
    private final PluginManager pluginManager = new PluginManager();
    private final ConsoleCommandSender console = new ConsoleCommandSender();
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final List<Player> players = new ArrayList<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;

    private static class Task {
        final BukkitRunnable runnable;
        final long period;
        long nextRun;

        Task(BukkitRunnable runnable, long nextRun, long period) {
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
        }
    }

    public Server(File folder) {
        pluginsFolder = new File(folder, "plugins");
        worlds.put("world", new World("world", World.Environment.NORMAL));
        worlds.put("world_nether", new World("world_nether", World.Environment.NETHER));
        Bukkit.setServer(this);
    }

    public JavaPlugin loadPlugin(ClassLoader loader) throws Exception {
        JavaPlugin plugin = JavaPlugin.load(this, loader, pluginsFolder);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Collection<? extends Player> getOnlinePlayers() {
        // Bukkit gives a live, unmodifiable view; this stub returns a snapshot copy, so later
        // joins and quits don't show in it.
        return new ArrayList<>(players);
    }

    /**
     * Bukkit's getPlayer also accepts a unique name prefix; this stub matches only the whole name,
     * ignoring case.
     */
    public Player getPlayer(String name) {
        for (Player player : players)
            if (player.getName().equalsIgnoreCase(name))
                return player;
        return null;
    }

    private Player online(String name) {
        Player player = getPlayer(name);
        if (player == null)
            throw new IllegalArgumentException("no player named " + name);
        return player;
    }

    /**
     * Bukkit's broadcastMessage returns how many players received the message; this stub returns
     * nothing.
     */
    public void broadcastMessage(String message) {
        for (Player player : players)
            player.sendMessage(message);
        console.sendMessage(message);
    }

    public Player join(String name) {
        Player player = new Player(this, name, getWorld("world").getSpawnLocation());
        players.add(player);
        System.out.println(name + " joined the game");
        return player;
    }

    // The quit event fires while the player is still online.
    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        players.remove(player);
        System.out.println(player.getName() + " left the game");
    }

    public boolean dispatchCommand(CommandSender sender, String commandLine) {
        String[] words = commandLine.trim().split("\\s+");
        String label = words[0].toLowerCase();
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) {
                try {
                    // Bukkit sends the plugin.yml usage text when onCommand returns false; this
                    // stub ignores the returned value.
                    command.getExecutor().onCommand(sender, command, label, Arrays.copyOfRange(words, 1, words.length));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    sender.sendMessage("An internal error occurred while running /" + label);
                }
                return true;
            }
        }
        sender.sendMessage("Unknown command: " + label);
        return false;
    }

    // The tasks not yet cancelled, so tests can see that none is left running.
    public int getPendingTaskCount() {
        return tasks.size();
    }

    public void schedule(BukkitRunnable runnable, long delay, long period) {
        tasks.add(new Task(runnable, currentTick + Math.max(delay, 0), Math.max(period, 1)));
    }

    // Runs each due task in the order it was scheduled; a task scheduled during a tick with no
    // delay runs in that same tick.
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (int t = 0; t < tasks.size(); t++) {
                Task task = tasks.get(t);
                if (!task.runnable.isCancelled() && task.nextRun <= currentTick) {
                    task.nextRun = currentTick + task.period;
                    try {
                        task.runnable.run();
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
            }
            tasks.removeIf(task -> task.runnable.isCancelled());
            currentTick++;
        }
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        File[] jars = server.pluginsFolder.listFiles((dir, name) -> name.endsWith(".jar"));
        if (jars != null)
            for (File jar : jars)
                server.loadPlugin(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop"); ) {
            if (line.isBlank())
                continue;
            String[] words = line.trim().split("\\s+", 3);
            try {
                switch (words[0]) {
                    case "join" -> server.join(words[1]);
                    case "as" -> server.dispatchCommand(server.online(words[1]), words[2]);
                    case "quit" -> server.quit(server.online(words[1]));
                    case "kill" -> server.online(words[1]).setHealth(0);
                    case "tp" -> server.online(words[1]).teleport(server.getWorld(words[2]).getSpawnLocation());
                    case "tick" -> server.tick(Integer.parseInt(words[1]));
                    default -> server.dispatchCommand(server.console, line);
                }
            } catch (RuntimeException e) {
                System.out.println("Could not run '" + line + "': " + e);
            }
        }
    }
}
