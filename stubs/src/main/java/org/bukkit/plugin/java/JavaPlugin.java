// Stand-in for the Bukkit/Spigot server API (not the real one): a plugin's main class, built from its plugin.yml.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {
    private static final Map<Class<?>, JavaPlugin> instances = new HashMap<>();
    // Read by the constructor, so that getConfig() already works in a subclass's field initializers.
    private static Server loadingServer;
    private static Map<String, Object> loadingDescription;
    private static File loadingFolder;

    private final Server server;
    private final String name;
    private final File dataFolder;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    protected JavaPlugin() {
        server = loadingServer;
        name = (String) loadingDescription.get("name");
        dataFolder = loadingFolder;
        Object declared = loadingDescription.get("commands");
        if (declared instanceof Map<?, ?> map)
            for (Object command : map.keySet())
                commands.put(command.toString(), new PluginCommand());
    }

    // Reads plugin.yml from the loader and constructs its main class, with the data folder plugins/<name>/.
    public static JavaPlugin load(Server server, ClassLoader loader, File pluginsFolder) throws Exception {
        Map<String, Object> description;
        try (InputStream in = loader.getResourceAsStream("plugin.yml")) {
            description = new Yaml().load(in);
        }
        loadingServer = server;
        loadingDescription = description;
        loadingFolder = new File(pluginsFolder, (String) description.get("name"));
        Class<?> main = Class.forName((String) description.get("main"), true, loader);
        JavaPlugin plugin = (JavaPlugin) main.getDeclaredConstructor().newInstance();
        instances.put(main, plugin);
        return plugin;
    }

    public static <T extends JavaPlugin> T getPlugin(Class<T> clazz) {
        // A class that was never loaded gives null here, while Bukkit throws.
        return clazz.cast(instances.get(clazz));
    }

    public void onEnable() {
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public String getName() {
        return name;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            config = new FileConfiguration();
            File file = new File(dataFolder, "config.yml");
            try {
                // Only the file in the data folder is read, while Bukkit also takes defaults from
                // a config.yml inside the plugin jar.
                if (file.exists())
                    config.load(file);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public void saveConfig() {
        // A failed save throws UncheckedIOException here, while Bukkit only logs the error.
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
