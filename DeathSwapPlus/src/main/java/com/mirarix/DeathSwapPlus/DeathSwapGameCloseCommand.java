/*
 * Lets a game's host close it using the shared tables activeGames (player to game ID), gameHosts
 * (host to game ID), gameIDs, IdActivated and gameThreads. An open lobby is torn down at once,
 * while a started game is closed only by dropping its gameThreads entry.
 */
package com.mirarix.DeathSwapPlus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@SuppressWarnings({"FieldMayBeFinal", "SetReplaceableByEnumSet"})
public class DeathSwapGameCloseCommand implements CommandExecutor {
	Main main;
	
	public <K, V> Set<K> getKeys(Map<K,V> map, V value) {
		Set<K> keys = new HashSet<>();
		for (Map.Entry<K, V> entry : map.entrySet())
			if (entry.getValue().equals(value))
				keys.add(entry.getKey());
		return keys;
	}
	
	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args){
		if (commandSender instanceof Player) {
			Player player = (Player) commandSender;
			if (!this.main.activeGames.containsKey(player)) {
				player.sendMessage("§6§l[DeathSwap+] §r§cYou aren't in a game!");
			} else if (!this.main.activeGames.get(player).equals(this.main.gameHosts.get(player))) // is the player the host of this game?
				player.sendMessage("§6§l[DeathSwap+] §r§cYou aren't the host of this game!");
			else {
				// Reaching here means activeGames and gameHosts gave the same game ID for the
				// sender; a sender missing from gameHosts gets null and fails that check.
				int gameID = this.main.activeGames.get(player);
				// A game ID with no IdActivated entry gets no reply at all.
				if (this.main.IdActivated.containsKey(gameID)) {
					if (!this.main.IdActivated.get(gameID)) {
						this.main.gameIDs.remove(Integer.valueOf(gameID));
						this.main.IdActivated.remove(gameID);
						// The host leaves activeGames before the member lookup, so the loop below
						// notifies and removes only the other players.
						this.main.activeGames.remove(player);
						if (this.main.gameHosts.containsKey(player))
							this.main.gameHosts.remove(player);
						Set<Player> players = this.getKeys(this.main.activeGames, gameID);
						for (Player p : players) {
							this.main.activeGames.remove(p);
							p.sendMessage(String.format("§6§l[DeathSwap+] §r§cThe host (§e%s§c) closed the game!", player.getName()));
						}
					} else {
						// A started game can be closed only while its gameThreads entry exists;
						// without one the host is refused and the closing message is skipped.
						if (this.main.gameThreads.containsKey(gameID))
							this.main.gameThreads.remove(gameID);
						else {
							player.sendMessage("§6§l[DeathSwap+] §r§cYou cannot close your game at this time!");
							return true;
						}
					}
					player.sendMessage("§6§l[DeathSwap+] §r§cYou closed the game!");
				}
			}
		} else
			commandSender.sendMessage("§6§l[DeathSwap+] §r§aSender must be a player! Did the console try to start a game?");
		return true;
	}
	
}
