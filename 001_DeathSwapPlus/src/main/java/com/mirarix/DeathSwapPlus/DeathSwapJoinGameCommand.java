/*
 * Handles the join command: a player gives one positive game ID and is added to Main.activeGames,
 * which maps each player to a game ID. The game must be listed in Main.gameIDs, not yet started
 * according to Main.IdActivated, and below its Main.playerCount limit. No per-game member list
 * exists; getKeys rebuilds a game's roster by scanning activeGames for the ID.
 */
package com.mirarix.DeathSwapPlus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class DeathSwapJoinGameCommand implements CommandExecutor {

    // collects every key that maps to the given value
    private <K, V> Set<K> getKeys(Map<K, V> map, V value){
        Set<K> keys = new HashSet<K>();
        // Each call is a full pass over every player in every game, and the returned set has no
        // defined order.
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }

    @Override
    public boolean onCommand(CommandSender commandSender, Command command, String s, String[] strings) {
        if (commandSender instanceof Player) {
            Player player = (Player) commandSender;
            try {
                // A missing argument makes strings[0] throw, and non-numeric text makes valueOf
                // throw; the catch below answers both with the usage message.
                int gameID = Integer.valueOf(strings[0]);
                // Extra arguments are rejected the same way, by throwing into the catch.
                if (strings.length >= 2) throw new Exception();
                if (gameID <= 0) {
                    player.sendMessage("§6§l[DeathSwap+] §r§cInvalid usage! Use /dsgamejoin (Game ID)! (Game IDs are positive numbers!)");
                }
                else if (!Main.gameIDs.contains(gameID)) {
                    player.sendMessage("§6§l[DeathSwap+] §r§cThere are no active games with that ID!");
                }
                else if (Main.activeGames.containsKey(player)) {
                    player.sendMessage("§6§l[DeathSwap+] §r§cYou're already in a game!");
                }
                else if (Main.IdActivated.get(gameID)) {
                    player.sendMessage("§6§l[DeathSwap+] §r§cThat game is already running!");
                }
                else if (Main.playerCount.get(gameID) == getKeys(Main.activeGames, gameID).size()) {
                    player.sendMessage("§6§l[DeathSwap+] §r§cThat game is full!");
                }
                else {
                    // regular join
                    Main.activeGames.put(player, gameID);
                    // The roster now includes the joiner, so size()-1 counts the others; joining a
                    // game that already has two players shows 3-1 = 2.
                    player.sendMessage(String.format("§6§l[DeathSwap+] §r§aYou've joined game §e#%d§a! There are §e%d§a players waiting with you.", gameID, getKeys(Main.activeGames, gameID).size()-1));
                    Set<Player> players = getKeys(Main.activeGames, gameID);
                    for (Player p : players) {
                        if (p != player) {
                            p.sendMessage(String.format("§6§l[DeathSwap+] §r§e%s§a has joined your game (§e#%d§a)! There are §e%d§a players waiting with you.", player.getName(), gameID, getKeys(Main.activeGames, gameID).size()-1));
                        }
                    }
                }
                return true;

            }
            catch (Exception e) {
                player.sendMessage("§6§l[DeathSwap+] §r§cInvalid usage! Use /dsgamejoin (Game ID)!");
                return true;
            }
        }
        else {
            commandSender.sendMessage("§6§l[DeathSwap+] §r§aSender must be a player! Did the console try to start a game?");
        }
        return true;
    }
}
