/*
 * Adds a player to a waiting game by its ID: one positive numeric argument is checked against the
 * game list, the player's current membership, the game's running flag and its size cap, in that
 * order, and the first failing check decides the reply. On success the player is put into
 * Main.activeGames and every member is told the new waiting count. All game state lives in static
 * maps on Main that the start, leave, close and teleport commands also change, and the count of
 * members is found each time by scanning activeGames with getKeys.
 */
package com.mirarix.DeathSwapPlus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@SuppressWarnings({"unused", "SetReplaceableByEnumSet"})
public class DeathSwapJoinGameCommand implements CommandExecutor {
    // Finds members by scanning every entry and comparing values with equals, so Integer IDs match
    // by value; a null value in the map makes equals throw.
    private <K,V> Set<K> getKeys(Map<K,V> map, V value) {
        Set<K> keys = new HashSet<>();
        for (Map.Entry<K,V> entry : map.entrySet())
            if (entry.getValue().equals(value))
                keys.add(entry.getKey());
        return keys;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args){
        if (commandSender instanceof Player) {
            Player player = (Player) commandSender;
            // Any exception thrown inside this block, not only a parsing failure, ends in the
            // invalid usage message.
            try {
                // A missing or non-numeric argument throws and ends in the invalid usage message.
                int gameID = Integer.valueOf(args[0]);
                // Exactly one argument is accepted.
                if (args.length >= 2)
                    throw new Exception();
                // Zero and negative IDs stop here, before any map is read.
                if (gameID <= 0)
                    player.sendMessage("§6§l[DeathSwap+] §r§cInvalid usage! Use /dsgamejoin (Game ID)! (Game IDs are positive numbers!)");
                else if (!Main.gameIDs.contains(gameID))
                    player.sendMessage("§6§l[DeathSwap+] §r§cThere are no active games with that ID!");
                else if (Main.activeGames.containsKey(player))
                    player.sendMessage("§6§l[DeathSwap+] §r§cYou're already in a game!");
                else if (Main.IdActivated.get(gameID))
                    player.sendMessage("§6§l[DeathSwap+] §r§cThat game is already running!");
                else if (Main.playerCount.get(gameID) == this.getKeys(Main.activeGames, gameID).size())
                    player.sendMessage("§6§l[DeathSwap+] §r§cThat game is full!");
                else {
                    // The joiner is added before counting, so the count minus one excludes them:
                    // host plus joiner gives 1 waiting.
                    Main.activeGames.put(player, gameID);
                    player.sendMessage(String.format("§6§l[DeathSwap+] §r§aYou've joined game §e#%d§a! There are §e%d§a players waiting with you.", gameID, this.getKeys(Main.activeGames, gameID).size()-1));
                    // Every other member is told, with the count of the others waiting with them.
                    Set<Player> players = this.getKeys(Main.activeGames, gameID);
                    for (Player p : players)
                        if (p != player)
                            p.sendMessage(String.format("§6§l[DeathSwap+] §r§e%s§a has joined your game (§e#%d§a)! There are §e%d§a players waiting with you.", player.getName(), gameID, this.getKeys(Main.activeGames, gameID).size()-1));
                }
            } catch (Exception e){
                // invalid usage/not a number
                player.sendMessage("§6§l[DeathSwap+] §r§cInvalid usage! Use /dsgamejoin (Game ID)!");
            }
        } else
            commandSender.sendMessage("§6§l[DeathSwap+] §r§aSender must be a player! Did the console try to start a game?");
        // Always returns true, so Bukkit never adds its own usage message; every reply is sent
        // above.
        return true;
    }

}
