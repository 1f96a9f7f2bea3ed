/*
 * Handles a player leaving their game through the static tables on Main. Leaving a started game
 * kills the player, a plain member is dropped from activeGames and the hosts are told, and a
 * leaving host first passes hosting to a random remaining member through reassignHost, which
 * removes the game's lobby entries when nobody else is left.
 */
package com.mirarix.DeathSwapPlus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@SuppressWarnings({"SetReplaceableByEnumSet", "FieldMayBeFinal"})
public class DeathSwapLeaveCommand implements CommandExecutor {
	
	public <K, V> Set<K> getKeys(Map<K,V> map, V value) {
		Set<K> keys = new HashSet<>();
		for (Map.Entry<K, V> entry : map.entrySet())
			if (entry.getValue().equals(value))
				keys.add(entry.getKey());
		return keys;
	}
	
	private Player randomPlayer(Set<Player> players) { // gets random player out of a set of players
		List<Player> playerList = new ArrayList<>(); // list for random retrieval
		playerList.addAll(players);
		Random rand = new Random();
		// nextInt throws on an empty set, so callers must pass at least one player; reassignHost
		// checks this before calling.
		int randIndex = rand.nextInt(playerList.size());
		return playerList.get(randIndex);
	}
	
	private void reassignHost(Player oldHost, Set<Player> candidates, int gameID) {
		candidates.remove(oldHost); // the leaving host can't be picked again
		// With nobody left, the host entry and the game ID's entries are dropped, closing the game.
		if (candidates.isEmpty()) {
			Main.gameHosts.remove(oldHost);
			Main.gameIDs.remove(Integer.valueOf(gameID));
			Main.IdActivated.remove(gameID);
			Main.playerCount.remove(gameID);
			return;
		}
		// Each remaining member is equally likely, so with two members left each has a one-in-two
		// chance.
		Player newHost = randomPlayer(candidates);
		Main.gameHosts.put(newHost, gameID);
		Main.gameHosts.remove(oldHost);
		newHost.sendMessage("§6§l[DeathSwap+] §r§aYou are now the host of your game!");
	}
	
	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args){
		if (commandSender instanceof Player){
			Player player = (Player) commandSender;
			if (Main.activeGames.containsKey(player)) {
				int gameID = Main.activeGames.get(player);
				// Leaving a running game is done by setting health to zero instead of editing the
				// tables here.
				if (Main.IdActivated.get(gameID))
					player.setHealth(0.0); // DIE
				else if (!Main.gameHosts.containsKey(player)) {
					Main.activeGames.remove(player); // forget we ever thought about joining the game!
					player.sendMessage("§6§l[DeathSwap+] §r§cYou've left your game!");
					Set<Player> hosts = this.getKeys(Main.gameHosts, gameID);
					if (!hosts.isEmpty())
						for (Player host : hosts) 
							host.sendMessage(String.format("§6§l[DeathSwap+] §r§e%s§c has left your game!", player.getName()));
				} else {
					// The candidate set is built while the host is still in activeGames, so
					// reassignHost removes the host from it itself; the host's own entry is
					// dropped only afterwards.
					this.reassignHost(player, this.getKeys(Main.activeGames, gameID), gameID);
					Main.activeGames.remove(player);
					player.sendMessage("§6§l[DeathSwap+] §r§cYou've left your game and transferred your host status!");
				}
			} else
				player.sendMessage("§6§l[DeathSwap+] §r§cYou're not in a game!");
		} else
			commandSender.sendMessage("§6§l[DeathSwap+] §r§aSender must be a player! Did the console try to start a game?");
		return true;
	}
	
}
