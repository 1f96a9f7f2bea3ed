/*
 * Lets a game's host start it: the host's game ID comes from Main.activeGames, and the game needs
 * at least two members and a Main.IdActivated entry that is still false. Every member is revived
 * if dead and given survival mode, full health and food, and invulnerability. The game is then
 * marked active with round 0, and a GameThread.TimerThread is scheduled to run the start countdown
 * and hand off to the later game tasks.
 */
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

public class DeathSwapTeleportPlayersCommand implements CommandExecutor {
    Main main;
    int gameID;

    /**
     * Climbs the column at (x, z) from y 0 to 256 and returns the lowest air block, or null when
     * the column holds none.
     */
    private Location getSurface(World world, int x, int z){
        for (int y = 0; y < 257; y++){
            Location location = new Location(world, x, y, z);
            if (location.getBlock().getType() == Material.AIR) {
                return location;
            }
        }
        return null;
    }

    // collects every key that maps to the given value
    private <K, V> Set<K> getKeys(Map<K, V> map, V value){
        Set<K> keys = new HashSet<K>();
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
            if (Main.activeGames.containsKey(player)) {
                // The game ID is kept in a field, so each run of the command overwrites the value
                // the previous run left.
                gameID = Main.activeGames.get(player);
                // Only the player listed in Main.gameHosts as this game's host may start it.
                if (!Integer.valueOf(gameID).equals(Main.gameHosts.get(player))) {
                    player.sendMessage("§6§l[DeathSwap+] §r§cYou aren't the host of this game!");
                }
                else if (getKeys(Main.activeGames, gameID).size() == 1) {
                    player.sendMessage("§6§l[DeathSwap+] §r§cThere aren't enough players to teleport!");
                }
                else {
                    if (Main.IdActivated.containsKey(gameID)) {
                        if (Main.IdActivated.get(gameID)) {
                            player.sendMessage("§6§l[DeathSwap+] §r§cThis game is running!");
                        }
                        else {
                            Set<Player> playersInGame = getKeys(Main.activeGames, gameID);
                            for (Player p : playersInGame)  {
                                // Respawning comes first so the state changes below act on a
                                // living player.
                                if(p.isDead()) {
                                    p.spigot().respawn();
                                }
                                p.setGameMode(GameMode.SURVIVAL);
                                p.setFlying(false);
                                p.setSaturation(20);
                                p.setHealth(20);
                                p.setFoodLevel(20);
                                // Players stay invulnerable through the countdown; TimerThread
                                // clears this at GO.
                                p.setInvulnerable(true);
                            }
                            // The game is marked running before the countdown, so the join command
                            // turns away new players from this point on.
                            Main.IdActivated.put(gameID, true);
                            Main.round.put(gameID, 0);
                            BukkitRunnable countdown = new GameThread.TimerThread(playersInGame, gameID);
                            // Delay 0 and a period of 20 ticks give one countdown step per second;
                            // GO arrives on the sixth run, about 100 ticks after this call.
                            countdown.runTaskTimer(Main.getPlugin(Main.class), 0, 20);
                            return true;
                        }
                    }
                }
            }
            else {
                player.sendMessage("§6§l[DeathSwap+] §r§cYou aren't in a game!");
            }
            return true;
        }
        else {
            commandSender.sendMessage("§6§l[DeathSwap+] §r§aSender must be a player! Did the console try to start a game?");
        }
        return true;
    }
}
