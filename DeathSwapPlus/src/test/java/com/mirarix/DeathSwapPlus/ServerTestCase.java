package com.mirarix.DeathSwapPlus;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the plugin as the stand-in server loads it, from plugin.yml on the test class path, with a
 * fresh data folder, and acts only as the server would.
 */
abstract class ServerTestCase {
    @TempDir
    File folder;
    Server server;

    File configFile() {
        return new File(folder, "plugins/DeathSwapPlus/config.yml");
    }

    void start(String config) throws Exception {
        if (config != null) {
            configFile().getParentFile().mkdirs();
            Files.writeString(configFile().toPath(), config);
        }
        server = new Server(folder);
        server.loadPlugin(getClass().getClassLoader());
    }

    List<String> console() {
        return server.getConsoleSender().getMessages();
    }

    Player[] join(String... names) {
        Player[] players = new Player[names.length];
        for (int i = 0; i < names.length; i++)
            players[i] = server.join(names[i]);
        return players;
    }

    // The first player hosts a game the size of the group, and the others join it.
    Player[] lobby(String... names) {
        Player[] players = join(names);
        run(players[0], "dsgamestart " + names.length);
        for (int i = 1; i < players.length; i++)
            run(players[i], "dsgamejoin 1");
        return players;
    }

    // The host starts the lobby; the countdown runs at ticks 0 to 100, with GO on the last.
    Player[] game(String... names) {
        Player[] players = lobby(names);
        run(players[0], "dsteleportplayers");
        server.tick(101);
        return players;
    }

    void run(CommandSender sender, String command) {
        server.dispatchCommand(sender, command);
    }

    static String last(Player player) {
        return player.getMessages().get(player.getMessages().size() - 1);
    }

    static boolean received(Player player, String fragment) {
        return player.getMessages().stream().anyMatch(message -> message.contains(fragment));
    }

    void assertReply(Player player, String command, String expected) {
        run(player, command);
        assertTrue(last(player).contains(expected), () -> command + " gave " + last(player));
    }
}
