/*
 * Creates a new open lobby with the sender as host after checking the requested player count, the
 * online players, the sender's current game and the sender's world. determineGameId picks a free
 * ID by searching the values of activeGames. The new game is then recorded in five shared tables
 * on the main object so the other game commands can find it.
 */
package com.mirarix.DeathSwapPlus;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@SuppressWarnings({"FieldMayBeFinal", "SetReplaceableByEnumSet", "AccessStaticViaInstance", "unused"})
public class DeathSwapStartGameCommand implements CommandExecutor {
	Main main;

	private <K,V> Set<K> getKeys(Map<K,V> map, V value) {
		Set<K> keys = new HashSet<>();
		for (Map.Entry<K,V> entry : map.entrySet())
			if (entry.getValue().equals(value))
				keys.add(entry.getKey());
		return keys;
	}
	
	// Returns the smallest positive ID no player is assigned to, or -1 once every ID up to
	// maxGames is taken: with maxGames 3 and IDs 1 and 2 in use it returns 3, and with 1 to 3 all
	// in use i reaches 4 and gives -1.
	private int determineGameId(Map<Player, Integer> map) { // Figures out the ID to give the new game
		int i = 0;
		do {
			i++;
			if (i > this.main.maxGames) // there are more games than they can possibly hold
				return -1;
		} while (!this.getKeys(map, i).isEmpty()); // while there isn't an available room...
		return i;
	}

	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args){
		if (commandSender instanceof Player){ // only a player can run this
			Player player = (Player) commandSender;
			try{
				Collection<? extends Player> onlinePlayers = Bukkit.getOnlinePlayers();
				// A missing or non-numeric argument throws here and, like the explicit throws
				// below, ends in the invalid-usage message in the catch.
				int playerCount = Integer.parseInt(args[0]);
				if (args.length >= 2) // too many arguments
					throw new Exception();
				if (playerCount < 2) // fewer than two players
					throw new Exception();
				if (playerCount > this.main.maxGameSize) {
					player.sendMessage(String.format("§6§l[DeathSwap+] §r§cYou can't create a game of that size! The max player size §e%d§c!", this.main.maxGameSize));
					return true;
				}
				if (playerCount > onlinePlayers.size()) {
					player.sendMessage("§6§l[DeathSwap+] §r§cNot enough players are online! You can't create a game that large!");
					return true;
				}
				if (this.main.activeGames.containsKey(player)) {
					player.sendMessage("§6§l[DeathSwap+] §r§cYou're already in a game! leave your queued game to start another!");
					return true;
				}
				if (player.getWorld().getEnvironment() != World.Environment.NORMAL) {
				  player.sendMessage("§6§l[DeathSwap+] §r§cYou must be in the overworld to start a game!");
				  return true;
        }
				int gameID = this.determineGameId(this.main.activeGames);
				if (gameID != -1) {
					this.main.activeGames.put(player, gameID);
					// gameIDs keeps creation order, which is the order the active-games listing
					// pages through.
					this.main.gameIDs.add(gameID);
					this.main.gameHosts.put(player, gameID);
					// false marks the game as an open lobby that has not started yet.
					this.main.IdActivated.put(gameID, false);
					this.main.playerCount.put(gameID, playerCount);

					// Because playerCount is at least 2 and no more than the online count, at
					// least one other player is online here.
					int othersOnline = onlinePlayers.size() - 1;
					if (othersOnline != 1)
						player.sendMessage(String.format("§6§l[DeathSwap+] §r§aGame created! There are §e%d§a other players online.", othersOnline));
					if (othersOnline == 1)
						player.sendMessage("§6§l[DeathSwap+] §r§aGame created! There is §e1§a other player online."); // for optimal grammar :)
					return true;
				} else {
					player.sendMessage("§6§l[DeathSwap+] §r§cThere are too many games!");
					return true;
				}
			} catch (Exception e){ // if anything above throws an error, assume argument conditions are not met
				player.sendMessage("§6§l[DeathSwap+] §r§cInvalid usage! Use /dsgamestart (number of players)! Did you type too many arguments or put a player number that's less than 2?");
				return true;
			}
		} else
			commandSender.sendMessage("§6§l[DeathSwap+] §r§aSender must be a player! Did the console try to start a game?");
		return true;
	}

}
