/*
 * Runs a game as a chain of scheduled tasks that share helpers for finding surface blocks, random
 * teleports and rebuilding a game's roster from the static maps in Main. TimerThread counts down
 * from 5. At GO it starts Game, which raises Main.round every switchTime ticks, and PlayerCheck,
 * which checks the roster every tick. Each Game run spawns a SwitchPlayers task that counts down
 * three seconds. It then either rotates players into each other's spots or, on the PVP round,
 * drops everyone near one random spot. PlayerCheck closes the game when fewer than two members
 * remain, or when its Main.gameThreads entry is gone. It clears the game from Main.activeGames,
 * gameHosts, round, gameIDs, gameThreads and IdActivated, then cancels Game and itself.
 */
package com.mirarix.DeathSwapPlus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitRunnable;

public abstract class GameThread extends BukkitRunnable {
    /**
     * Returns the lowest air block in the column, counting up from y 0, or null when none of y 0
     * to 256 is air.
     */
    private Location getSurface(World world, double x, double z) {
        for (int y = 0; y < 257; y++) {
            Location location = new Location(world, x, y, z);
            if (location.getBlock().getType() == Material.AIR && location.getBlock().getType() != Material.WATER) {
                return location;
            }
        }
        return null;
    }

    /**
     * Each axis gets an offset in -30000..29999 from the player's current position; a draw of
     * 45000 gives +15000. If that column has no air, the method draws again by calling itself.
     */
    private void randomTeleport(Player player) {
        Random rand = new Random();
        int x = rand.nextInt(60000);
        x -= 30000;
        int z = rand.nextInt(60000);
        z -= 30000;
        Location surface = getSurface(player.getWorld(), x+player.getLocation().getX(), z+player.getLocation().getZ());
        if (surface == null) {
            randomTeleport(player);
        }
        else {
            player.teleport(surface);
        }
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

    /**
     * Countdown task run once per second; it flips players from waiting to playing and then starts
     * the long-running tasks.
     */
    static class TimerThread extends GameThread{
        Set<Player> players;
        int gameID;
        // decremented before use, so the first tick shows 5
        int second = 6;

        TimerThread(Set<Player> players, int gameID) {
            this.players = players;
            this.gameID = gameID;
        }

        /**
         * The game only starts with at least two members still mapped in activeGames; otherwise
         * each player in the start snapshot is told it did not start.
         */
        private void endOfTimer() {
            if (super.getKeys(Main.activeGames, gameID).size() >= 2) {
                for(Player p : players) {
                    p.addPotionEffects(Main.potionEffects);
                    super.randomTeleport(p);
                    // switchTime is in ticks, at 20 per second; 6000 ticks is 300 s, which prints
                    // as 5m 0s, while 900 ticks prints as 45 seconds.
                    int seconds = Main.switchTime / 20;
                    if (seconds >= 60) {
                        int minutes = seconds / 60;
                        seconds -= minutes*60;
                        // The round is 0 here, so a pvpRound of 1 makes the first announcement
                        // name the PVP round instead of a scramble.
                        if (Main.round.get(gameID) + 1 != Main.pvpRound) {
                            p.sendMessage(String.format("§6§l[DeathSwap+] §r§cYou'll be scrambled in §e%dm %ds§c!", minutes, seconds));
                        }
                        else p.sendMessage(String.format("§6§l[DeathSwap+] §r§cThe PVP round starts in §e%dm %ds§c!", minutes, seconds));
                        continue;
                    }
                    if (Main.round.get(gameID) + 1 != Main.pvpRound) {
                        p.sendMessage(String.format("§6§l[DeathSwap+] §r§cYou'll be scrambled in §e%d§c seconds!", seconds));
                    }
                    else
                        p.sendMessage(String.format("§6§l[DeathSwap+] §r§cThe PVP round starts in §e%d§c seconds!", seconds));
                }
                Main.IdActivated.replace(gameID, true);
                Main.round.put(gameID, 0);
                // The size limit is dropped once play begins; the join command stops at its
                // IdActivated check before it reaches that lookup.
                Main.playerCount.remove(gameID);
                // Game receives the roster as it stands at GO.
                Game newGame = new Game(gameID, super.getKeys(Main.activeGames, gameID));
                Main.gameThreads.put(gameID, newGame);
                // PlayerCheck runs every tick from now on, so an end of the game is noticed within
                // one tick.
                BukkitRunnable playerCheck = new PlayerCheck(gameID, newGame);
                playerCheck.runTaskTimer(Main.getPlugin(Main.class), 0, 1);
                // The first swap lands exactly switchTime ticks after start. Game fires at
                // switchTime - 60, and its swap countdown takes three 20-tick steps (60 ticks).
                // It repeats every switchTime, so each later swap lands switchTime after the last.
                newGame.runTaskTimer(Main.getPlugin(Main.class), Main.switchTime - 60, Main.switchTime);
            }
            else {
                for(Player p : players) {
                    p.sendMessage("§6§l[DeathSwap+] §r§cNot enough players to start!");
                }
            }
        }


        @Override
        public void run() {
            // With second starting at 6, runs 1 to 5 show 5, 4, 3, 2, 1, and run 6 reaches 0 for
            // GO.
            second--;
            if (second != 0) {
                for(Player player : players) {
                    if (second == 5) {
                        // Each title stays for 25 ticks, longer than the 20-tick period, so the
                        // next number replaces it with no blank gap.
                        player.sendTitle("§a§l⑤", "§eStarting Game!", 0,25,0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    }
                    else if (second == 4) {
                        player.sendTitle("§a§l④", "§eStarting Game!", 0,25,0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    }
                    else if (second == 3){
                        player.sendTitle("§e§l③", "§eStarting Game!", 0,25,0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    }
                    else if (second == 2){
                        player.sendTitle("§c§l②", "§eStarting Game!", 0,25,0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    }
                    else if (second == 1){
                        player.sendTitle("§4§l①", "§eStarting Game!", 0,25,0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    }
                }
            }
            if (second == 0) {
                try {
                    for (Player player : players) {
                        player.sendTitle("§4§lGO!", "", 0,60,60);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 2);
                        player.setInvulnerable(false);
                        // Every member must be in a normal-environment world. One member elsewhere
                        // makes the task tell everyone, set the game back to not running, and drop
                        // its round.
                        if (player.getWorld().getEnvironment() != World.Environment.NORMAL) {
                            for (Player pl : players) {
                                pl.sendMessage("§6§l[DeathSwap+] §r§cA participant of this game was not found in the Overworld! " +
                                        "This game didn't start!");
                            }
                            Main.IdActivated.put(gameID, false);
                            Main.round.remove(gameID);
                            // Thrown only to leave the loop. The catch cancels this task
                            // without calling endOfTimer.
                            throw new Exception();
                        }
                    }
                }
                catch (Exception e) {
                    // Cancelling here keeps the countdown from running again at second -1 and
                    // below.
                    this.cancel();
                    return;
                }
                endOfTimer();
                this.cancel();
            }
        }
    }

    static class SwitchPlayers extends GameThread {
        private Set<Player> players;
        // decremented before use, so the first tick shows 3
        int second = 4;
        int gameID;


        SwitchPlayers(int gameID) {
            this.gameID = gameID;
            players = super.getKeys(Main.activeGames, gameID);
        }

        /**
         * Locations are recorded before anyone moves, so each teleport uses a pre-swap spot. For
         * example, [A,B,C] with spots [a,b,c] rotates to [C,A,B], which sends C to a, A to b and B
         * to c, so each player takes the spot of the one after them.
         */
        private void ScatterPlayers() {
            players = super.getKeys(Main.activeGames, gameID);
            List<Player> orderedPlayers = new ArrayList<>();
            List<Location> playerLocations = new ArrayList<>();
            for (Player player : players) {
                orderedPlayers.add(player);
                playerLocations.add(player.getLocation());
            }
            Collections.rotate(orderedPlayers, 1);
            for (Player player : orderedPlayers) {
                player.addPotionEffects(Main.potionEffects);
                player.teleport(playerLocations.get(orderedPlayers.indexOf(player)));
            }
        }

        /**
         * Moves the chosen player to a random far spot, then places every member, the chosen one
         * included, on the surface near that spot.
         */
        private void pvpTeleport(Player player) {
            Set<Player> players = super.getKeys(Main.activeGames, gameID);
            super.randomTeleport(player);
            Location spot = player.getLocation();
            for (Player p : players) {
                Random rand = new Random();
                // Each axis gets an offset in -20..19 around the chosen spot, so the fighters land
                // within about 20 blocks of each other.
                int x = rand.nextInt(40);
                x -= 20;
                int z = rand.nextInt(40);
                z -= 20;
                Location newLoc = super.getSurface(spot.getWorld(), x + spot.getX(), z + spot.getZ());
                p.addPotionEffects(Main.potionEffects);
                p.teleport(newLoc);
            }
        }

        @Override
        public void run() {
            second--;
            // -1 stands for a game that has no round entry.
            int round = -1;
            if (Main.round.containsKey(gameID)) {
                round = Main.round.get(gameID);
            }
            if (second != 0) {
                players = super.getKeys(Main.activeGames, gameID);
                List<Player> playersList = new ArrayList<>();
                playersList.addAll(players);
                for (Player player : playersList) {
                    // The swap partner shown is the next player in the list, with the last
                    // wrapping to the first; with 3 players, index 2 pairs with index 0.
                    int playerIdx = playersList.indexOf(player);
                    Player swapPlayer;
                    if (playerIdx+1>=playersList.size()) {
                         swapPlayer = playersList.get(0);
                    }
                    else {
                         swapPlayer = playersList.get(playerIdx+1);
                    }
                    String spName = swapPlayer.getName();
                    // With pvpRound 3, rounds 1 and 2 show swap titles and round 3 shows PVP
                    // titles; later rounds match neither branch and stay silent.
                    if (round < Main.pvpRound || Main.pvpRound < 0){
                        if (second == 3) {
                            player.sendTitle("§a§l③", String.format("§6§l⇆ §r§e%s", spName), 0,25,0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        }
                        else if (second == 2){
                            player.sendTitle("§e§l②", String.format("§6§l⇆ §r§e%s", spName), 0,25,0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        }
                        else if (second == 1){
                            player.sendTitle("§c§l①", String.format("§6§l⇆ §r§e%s", spName), 0,25,0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        }
                    }
                    else if (Main.pvpRound == 0 || round == Main.pvpRound){
                        if (second == 3) {
                            player.sendTitle("§a§l③", String.format("§c§l⚠ §r§e%s", "PVP"), 0,25,0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        }
                        else if (second == 2){
                            player.sendTitle("§e§l②", String.format("§c§l⚠ §r§e%s", "PVP"), 0,25,0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        }
                        else if (second == 1){
                            player.sendTitle("§c§l①", String.format("§c§l⚠ §r§e%s", "PVP"), 0,25,0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        }
                    }
                }
            }
            // The swap branch applies to rounds before pvpRound, or to every round when pvpRound
            // is negative. A round equal to pvpRound takes the PVP branch below instead.
            if (second == 0 && (round < Main.pvpRound || Main.pvpRound < 0)) {
                players = super.getKeys(Main.activeGames, gameID);
                for (Player player : players) {
                    // This announces the next Game run, switchTime ticks from now; it is sent
                    // before the swap below.
                    int seconds = Main.switchTime / 20;
                    player.sendTitle("§4§lSWAP!", null, 0,60,60);
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 2);
                    if (seconds >= 60) {
                        int minutes = seconds / 60;
                        seconds -= minutes*60;
                        if (Main.round.get(gameID) + 1 != Main.pvpRound) {
                            player.sendMessage(String.format("§6§l[DeathSwap+] §r§cYou'll be scrambled in §e%dm %ds§c!", minutes, seconds)
                            );
                        }
                        else player.sendMessage(String.format("§6§l[DeathSwap+] §r§cThe PVP round starts in §e%dm %ds§c!", minutes, seconds));
                        continue;
                    }
                    if (Main.round.get(gameID) + 1 != Main.pvpRound) {
                        player.sendMessage(String.format("§6§l[DeathSwap+] §r§cYou'll be scrambled in §e%d§c seconds!", seconds));
                    }
                    else
                        player.sendMessage(String.format("§6§l[DeathSwap+] §r§cThe PVP round starts in §e%d§c seconds!", seconds));
                }
                // A single remaining player has no one to swap with, so the teleport step is
                // skipped.
                if (players.size() > 1) {
                    ScatterPlayers();
                }
                // Cancelling after the fourth run ends this countdown; the next Game run creates a
                // new one.
                this.cancel();
            }
            else if (second == 0 && (Main.pvpRound == 0 || round == Main.pvpRound)) {
                players = super.getKeys(Main.activeGames, gameID);
                if (players.size() > 1) {
                    List<Player> conversion = new ArrayList<>();
                    conversion.addAll(players);
                    // pick a random player to decide the PVP location
                    Random rand = new Random();
                    // Picks a uniform index from 0 to size-1 in the list copy of the roster.
                    int idx = rand.nextInt(conversion.size());
                    // Sends the randomly chosen player to a random spot, near which everyone is
                    // moved for the fight.
                    pvpTeleport(conversion.get(idx));
                    for (Player player : players) {
                        player.sendTitle("§4§lFIGHT!", null, 0, 60, 60);
                        player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 100, 1);
                        player.sendMessage("§6§l[DeathSwap+] §r§cThe PVP round has started! There will be no more swaps!");
                    }
                }
                this.cancel();
            }
            // After the PVP round there is nothing to count down to.
            else if (second == 0) {
                this.cancel();
            }
        }
    }

    static class Game extends GameThread {
        Main main;
        Set<Player> players;
        int gameID;

        Game(int gameID, Set<Player> players) {
            this.players = players;
            this.gameID = gameID;
        }

        @Override
        public void run() {
            // PlayerCheck removes this entry when the game closes, so a run after that stops at
            // once.
            if (!Main.gameThreads.containsKey(gameID)) {
                this.cancel();
                return;
            }
            // stop if this game's thread has been replaced
            else if (Main.gameThreads.get(gameID) != this) {
                this.cancel();
                return;
            }
            // For tracking to see which round it is
            Main.round.put(gameID, Main.round.get(gameID) + 1);
            // Start the swap countdown
            BukkitRunnable switching = new SwitchPlayers(gameID);
            switching.runTaskTimer(Main.getPlugin(Main.class), 0, 20);
        }
    }

    // Ends the game once fewer than two players remain
    static class PlayerCheck extends GameThread{
        int gameID;
        Set<Player> players;
        Game game;

        PlayerCheck(int gameID, Game game) {
            this.gameID = gameID;
            this.game = game;
        }

        @Override
        public void run() {
            // The roster is rebuilt every tick from activeGames, so players removed from that map
            // drop out here.
            players = super.getKeys(Main.activeGames, gameID);
            // The game ends when it has fewer than two members or no Main.gameThreads entry; with
            // exactly one member, that player is announced as the winner.
            if (players.size() < 2 || !Main.gameThreads.containsKey(gameID)) {
                if (players.size() == 1) {
                    List<Player> convertedList = new ArrayList<>();
                    convertedList.addAll(players);
                    Player player = convertedList.get(0);
                    Bukkit.broadcastMessage(String.format("§6§l[DeathSwap+] §r§e%s§a has won DeathSwap Game §e#%d§a!", player.getName(), gameID));
                }
                else {
                    Bukkit.broadcastMessage(String.format("§6§l[DeathSwap+] §r§cGame §e#%d§c has ended with no winner.", gameID));
                }
                // Only players still mapped to this game are removed from activeGames and
                // gameHosts.
                for (Player finalPlayer : players) {
                    Main.activeGames.remove(finalPlayer);
                    if (Main.gameHosts.containsKey(finalPlayer)) Main.gameHosts.remove(finalPlayer);
                }
                Main.round.remove(gameID);
                // Explicit boxing means the ID value is removed; on a List, a plain int would be
                // read as an index.
                Main.gameIDs.remove(Integer.valueOf(gameID));
                Main.gameThreads.remove(gameID);
                Main.IdActivated.remove(gameID);
                Bukkit.broadcastMessage(String.format("§6§l[DeathSwap+] §r§7Game §e#%d§7 has been successfully closed.", gameID));
                // Cancelling Game stops further rounds, and cancelling this task stops the
                // per-tick check after the close messages.
                game.cancel();
                this.cancel();
            }
        }
    }
}
