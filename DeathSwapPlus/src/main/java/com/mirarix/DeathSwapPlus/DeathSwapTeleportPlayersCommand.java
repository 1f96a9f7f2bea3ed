package com.mirarix.DeathSwapPlus;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

@SuppressWarnings({"FieldMayBeFinal", "SetReplaceableByEnumSet"})
public class DeathSwapTeleportPlayersCommand implements CommandExecutor {
	Main main;
	// Shared across calls on this executor and overwritten by each run of the command.
	int gameID;
	
	// Returns the first air block scanning upward from y 0, which can be a cave rather than the
	// top; null if the column has no air up to 256.
	private Location getSurface(World world, int x, int z) {
		for (int y = 0; y < 257; y++) { // iterate through all the Ys possible (0-256)
			Location location = new Location(world, x, y, z); // find the block at the X and Z given, and iterate by one y
			if (location.getBlock().getType() == Material.AIR) // check if the block at this location is air...
					return location; // give back this location, because it's where the player(s) would land
		}
		return null; // didn't work (if this ever happens)
	}
	
	private <K,V> Set<K> getKeys(Map<K,V> map, V value) {
		Set<K> keys = new HashSet<>();
		for (Map.Entry<K,V> entry : map.entrySet())
			if (entry.getValue().equals(value))
				keys.add(entry.getKey());
		return keys;
	}
	
	@SuppressWarnings("AccessStaticViaInstance")
	@Override
	public boolean onCommand(CommandSender commandSender, Command command, String label, String[] args){
		if (commandSender instanceof Player){
			Player player = (Player) commandSender;
			if (this.main.activeGames.containsKey(player)) {
				this.gameID = this.main.activeGames.get(player);
				if (!Integer.valueOf(this.gameID).equals(this.main.gameHosts.get(player))) // is the player the host of this game?
					player.sendMessage("§6§l[DeathSwap+] §r§cYou aren't the host of this game!");
				else {
					// The host is always a member, so a size of 1 means nobody else has joined.
					if (this.getKeys(this.main.activeGames, this.gameID).size() == 1)
						player.sendMessage("§6§l[DeathSwap+] §r§cThere aren't enough players to teleport!");
					else {
						if (this.main.IdActivated.containsKey(this.gameID)) { // prevents NPEs
							if (this.main.IdActivated.get(this.gameID))
								// make sure the game hasn't started yet
								player.sendMessage("§6§l[DeathSwap+] §r§cThis game is running!");
							else {
								Set<Player> playersInGame = this.getKeys(this.main.activeGames, this.gameID);
								// Every member starts alive, in survival, grounded, at full health
								// and food, and invulnerable.
								for (Player p : playersInGame) {
									if (p.isDead()) // resurrects the player
										p.spigot().respawn();
									p.setGameMode(GameMode.SURVIVAL);
									p.setFlying(false);
									p.setHealth(20); // max
									p.setFoodLevel(20); // max
									p.setInvulnerable(true);
								}
								// Marked running before the timer starts, so joins are refused and
								// closing takes the running-game branch from now on.
								this.main.IdActivated.put(this.gameID, true); // starts this game
								this.main.round.put(this.gameID, 0); // starts this game with a round number of 0
								BukkitRunnable countdown = new GameThread.TimerThread(playersInGame, this.gameID); // starts the game timer
								// No initial delay, then repeats every 20 ticks, one second at the
								// normal 20 ticks per second.
								countdown.runTaskTimer(this.main.getPlugin(Main.class), 0, 20); // base timer
							}
						}
					}
				}
			} else
				player.sendMessage("§6§l[DeathSwap+] §r§cYou aren't in a game!");
		} else
			commandSender.sendMessage("§6§l[DeathSwap+] §r§aSender must be a player! Did the console try to start a game?");
		return true;
	}
	
}
