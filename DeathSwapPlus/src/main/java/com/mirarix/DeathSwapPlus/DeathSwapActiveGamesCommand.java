/*
 * Lists a requested range of open and ongoing games from the shared tables on the main object.
 * gameIDs gives the order, activeGames maps each player to a game ID, and IdActivated says whether
 * that game has started; getKeys turns one game ID back into its players.
 */
package com.mirarix.DeathSwapPlus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

@SuppressWarnings("FieldMayBeFinal")
public class DeathSwapActiveGamesCommand implements CommandExecutor {
	Main main;
	
	/**
	 * Reverse lookup that scans every entry and returns all keys whose value equals the given one,
	 * so for activeGames it yields the players of one game ID; a value that matches nothing gives
	 * an empty set.
	 */
	private <K,V> Set<K> getKeys(Map<K,V> map, V value) {
		Set<K> keys = new HashSet<>();
		for (Map.Entry<K,V> entry : map.entrySet())
			if (entry.getValue().equals(value))
				keys.add(entry.getKey());
		return keys;
	}
	
	@SuppressWarnings({"AccessStaticViaInstance"})
	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args){
		if (commandSender instanceof Player){
			Player player = (Player) commandSender;
			try{
				String arg = args[0];
				int min = Integer.parseInt(arg);
				if (min < 0)
					throw new Exception();
				// A missing second argument throws here and reaches the outer catch, while a
				// non-numeric one such as "i" falls back to maxGames below.
				arg = args[1];
				int max;
				try {
					max = Integer.parseInt(arg);
				} catch (Exception e) {
					max = this.main.maxGames;
				}
				if (this.main.gameIDs.isEmpty()) {
					player.sendMessage("§6§l[DeathSwap+] §r§cNo games were found!");
					return true;
				}
				player.sendMessage(String.format("§6§l[DeathSwap+] §r§bOpen/Ongoing Games (%d total, searching %d):", this.main.gameIDs.size(), max));
				for (int i = 0; i < this.main.gameIDs.size(); i++) {
					// min and max bound the position in gameIDs, not the ID itself: with gameIDs
					// [4, 7, 9], min 1 and max 1 show only game #7.
					if (min <= i && max >= i) {
						int gameID = this.main.gameIDs.get(i);
						Set<Player> playersInGameID = this.getKeys(this.main.activeGames, gameID);
						List<String> playersInGameList = new ArrayList<>();
						for (Player pl : playersInGameID)
							playersInGameList.add(pl.getName());
						if (this.main.IdActivated.get(gameID))
							player.sendMessage(String.format("§1Ongoing Lobby (#%d): §r" + playersInGameList.toString(), gameID));
						if (!this.main.IdActivated.get(gameID))
							player.sendMessage(String.format("§dOpen Lobby (#%d): §r" + playersInGameList.toString(), gameID));
					}
				}
			} catch (Exception e){ // invalid usage
				player.sendMessage("§6§l[DeathSwap+] §r§cInvalid usage! Use /dsactivegames (gameIDmin) (gameIDmax/i [infinity])!");
			}
		} else
			commandSender.sendMessage("§6§l[DeathSwap+] §r§aSender must be a player! Did the console try to start a game?");
		return true;
	}
	
}
