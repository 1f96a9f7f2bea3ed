/*
 * Runs one DeathSwap game on the Bukkit scheduler, with all shared state kept in static maps on
 * Main, keyed by game ID, and activeGames mapping each player to a game ID. TimerThread shows a
 * start countdown and, if enough players are in the Overworld, hands off to endOfTimer. endOfTimer
 * starts PlayerCheck every tick and Game every switchTime ticks. Each Game run raises the round
 * counter and starts a SwitchPlayers countdown that ends in either a location swap or a PVP
 * gathering. PlayerCheck closes the game once fewer than two members remain, clearing the shared
 * maps and cancelling Game.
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

/**
 * Abstract base for the game's scheduled tasks; the nested subclasses use its private helpers for
 * surface finding, random teleports and looking up a game's members.
 */
abstract public class GameThread extends BukkitRunnable {

    // Scans upwards from the bottom of the world and returns the first air block at the given column
    private Location getSurface(World world, double x, double z) {
        // Heights 0 through 256 are checked; if none is air the method returns null, which callers
        // must handle.
        for (int y = 0; y < 257; y++) {
            Location location = new Location(world, x, y, z);
            if (location.getBlock().getType() == Material.AIR && location.getBlock().getType() != Material.WATER) {
                return location;
            }
        }
        return null;
    }

    private void randomTeleport(Player player) {
        Random rand = new Random();
        // Each offset lies in [-30000, 29999] and is added to the player's current x and z, so the
        // target is relative to where they stand, not to the world origin.
        int x = rand.nextInt(60000) - 30000;
        int z = rand.nextInt(60000) - 30000;
        Location surface = getSurface(player.getWorld(), x + player.getLocation().getX(), z + player.getLocation().getZ());
        if (surface == null) {
            // A column with no air found is retried with fresh random offsets, recursing until
            // some column yields a surface.
            randomTeleport(player);
        } else {
            player.teleport(surface);
        }
    }

    static class SwitchPlayers extends GameThread {
        private Set<Player> players;
        /**
         * Counts down once per run; with the 20-tick period set in Game, runs at ticks 0, 20, 40
         * and 60 see 3, 2, 1 and 0.
         */
        int second = 4;
        int gameID;

        SwitchPlayers(int gameID) {
            this.gameID = gameID;
            // getKeys returns a new set, so this is a snapshot; the methods below fetch it again
            // before use because players may leave between runs.
            players = super.getKeys(Main.activeGames, gameID);
        }

        // Rotates the players' locations so everyone ends up where another player stood
        private void ScatterPlayers() {
            // Refetched so players who left since the countdown began are not teleported.
            players = super.getKeys(Main.activeGames, gameID);
            List<Player> orderedPlayers = new ArrayList<>();
            List<Location> playerLocations = new ArrayList<>();
            for (Player player : players) {
                orderedPlayers.add(player);
                playerLocations.add(player.getLocation());
            }
            // With [A, B, C] and locations [LA, LB, LC], rotating gives [C, A, B], so C goes to
            // LA, A to LB and B to LC; each player takes the spot of the one after them in
            // iteration order, the same partner the countdown titles name when the set iterates
            // the same way.
            Collections.rotate(orderedPlayers, 1);
            for (Player player : orderedPlayers) {
                // Effects are applied before the teleport, so they are in place on arrival.
                player.addPotionEffects(Main.potionEffects);
                player.teleport(playerLocations.get(orderedPlayers.indexOf(player)));
            }
        }

        /**
         * The chosen player is sent to a random spot first. Then every player, including that one,
         * is placed on the surface of a column whose x and z each lie within [-20, 19] of that
         * spot.
         */
        private void pvpTeleport(Player player) {
            Set<Player> players = super.getKeys(Main.activeGames, gameID);
            super.randomTeleport(player);
            Location spot = player.getLocation();
            for (Player p : players) {
                Random rand = new Random();
                int x = rand.nextInt(40) - 20;
                int z = rand.nextInt(40) - 20;
                // Every member, including the anchor player, gets their own offset from the
                // anchor's new spot.
                Location newLoc = super.getSurface(spot.getWorld(), x + spot.getX(), z + spot.getZ());
                p.addPotionEffects(Main.potionEffects);
                p.teleport(newLoc);
            }
        }

        /**
         * Ticks 1 to 3 only show titles and sounds; tick 0 performs the swap or PVP start and then
         * cancels, so each Game run needs a new SwitchPlayers.
         */
        public void run() {
            second -= 1;
            // -1 stands in when the game has no round entry, which falls into the swap branch
            // whenever pvpRound is positive.
            int round = -1;
            if (Main.round.containsKey(gameID)) {
                round = Main.round.get(gameID);
            }
            if (second != 0) {
                players = super.getKeys(Main.activeGames, gameID);
                List<Player> playersList = new ArrayList<>();
                playersList.addAll(players);
                for (Player player : playersList) {
                    // The partner is the next player in list order, wrapping to the first; with
                    // [A, B, C], C's partner is A.
                    int playerIdx = playersList.indexOf(player);
                    Player swapPlayer;
                    if (playerIdx + 1 >= playersList.size()) {
                        swapPlayer = playersList.get(0);
                    } else {
                        swapPlayer = playersList.get(playerIdx + 1);
                    }
                    String spName = swapPlayer.getName();
                    // A negative pvpRound means there is never a PVP round; otherwise rounds
                    // before pvpRound swap. With pvpRound 3, rounds 1 and 2 swap, round 3 is PVP
                    // and later rounds hit the final else.
                    if (round < Main.pvpRound || Main.pvpRound < 0) {
                        if (second == 3) {
                            player.sendTitle("\u00a7a\u00a7l\u2462", String.format("\u00a76\u00a7l\u21c6 \u00a7r\u00a7e%s", spName), 0, 25, 0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        } else if (second == 2) {
                            player.sendTitle("\u00a7e\u00a7l\u2461", String.format("\u00a76\u00a7l\u21c6 \u00a7r\u00a7e%s", spName), 0, 25, 0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        } else if (second == 1) {
                            player.sendTitle("\u00a7c\u00a7l\u2460", String.format("\u00a76\u00a7l\u21c6 \u00a7r\u00a7e%s", spName), 0, 25, 0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        }
                    } else if ((Main.pvpRound == 0) || (round == Main.pvpRound)) {
                        if (second == 3) {
                            player.sendTitle("\u00a7a\u00a7l\u2462", String.format("\u00a7c\u00a7l\u26a0 \u00a7r\u00a7e%s", "PVP"), 0, 25, 0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        } else if (second == 2) {
                            player.sendTitle("\u00a7e\u00a7l\u2461", String.format("\u00a7c\u00a7l\u26a0 \u00a7r\u00a7e%s", "PVP"), 0, 25, 0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        } else if (second == 1) {
                            player.sendTitle("\u00a7c\u00a7l\u2460", String.format("\u00a7c\u00a7l\u26a0 \u00a7r\u00a7e%s", "PVP"), 0, 25, 0);
                            player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                        }
                    }
                }
            }
            if (second == 0) {
                if (round < Main.pvpRound || Main.pvpRound < 0) {
                    players = super.getKeys(Main.activeGames, gameID);
                    for (Player player : players) {
                        // switchTime is in ticks, 20 per second; 6000 ticks give 300 seconds,
                        // shown as 5m 0s.
                        int seconds = Main.switchTime / 20;
                        player.sendTitle("\u00a74\u00a7l\u00a7oSWAP!", null, 0, 60, 60);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 2);
                        // At 60 seconds or more the message uses minutes and leftover seconds; 90
                        // seconds become 1m 30s.
                        if (seconds >= 60) {
                            int minutes = seconds / 60;
                            seconds -= (minutes * 60);
                            // When the next round is the PVP round, the message announces PVP
                            // instead of another scramble.
                            if (Main.round.get(gameID) + 1 != Main.pvpRound) {
                                player.sendMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cYou'll be scrambled in \u00a7e%dm %ds\u00a7c!", minutes, seconds));
                            } else {
                                player.sendMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cThe PVP round starts in \u00a7e%dm %ds\u00a7c!", minutes, seconds));
                            }
                        } else {
                            if (Main.round.get(gameID) + 1 != Main.pvpRound) {
                                player.sendMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cYou'll be scrambled in \u00a7e%d\u00a7c seconds!", seconds));
                            } else {
                                player.sendMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cThe PVP round starts in \u00a7e%d\u00a7c seconds!", seconds));
                            }
                        }
                    }
                    // With one player there is nobody to swap with, so only the message and title
                    // are sent.
                    if (players.size() > 1) {
                        ScatterPlayers();
                    }
                    // Stops the per-second timer; the next swap comes from Game's next run.
                    this.cancel();
                } else if ((Main.pvpRound == 0) || (round == Main.pvpRound)) {
                    players = super.getKeys(Main.activeGames, gameID);
                    if (players.size() > 1) {
                        List<Player> conversion = new ArrayList<>();
                        conversion.addAll(players);
                        Random rand = new Random();
                        // One member chosen uniformly at random becomes the anchor that all others
                        // gather around.
                        int idx = rand.nextInt(conversion.size());
                        pvpTeleport(conversion.get(idx));
                        for (Player player : players) {
                            player.sendTitle("\u00a74\u00a7l\u00a7oFIGHT!", null, 0, 60, 60);
                            player.playSound(player.getLocation(), Sound.BLOCK_BEACON_POWER_SELECT, 100, 1);
                            player.sendMessage("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cThe PVP round has started! There will be no more swaps!");
                        }
                    }
                    // Cancelled even with fewer than two players, in which case no fight starts.
                    this.cancel();
                } else {
                    // After the PVP round there is nothing to count down to.
                    this.cancel();
                }
            }
        }
    }

    static class TimerThread extends GameThread {
        Set<Player> players;
        int gameID;
        int second = 6;

        /**
         * The given set is kept as is and used for titles, the Overworld check and the starting
         * teleports; endOfTimer still checks the live membership count in activeGames.
         */
        TimerThread(Set<Player> players, int gameID) {
            this.players = players;
            this.gameID = gameID;
        }

        private void endOfTimer() {
            // Starting needs at least two players currently mapped to this game in activeGames.
            if (super.getKeys(Main.activeGames, gameID).size() >= 2) {
                for (Player p : players) {
                    p.addPotionEffects(Main.potionEffects);
                    super.randomTeleport(p);
                    // Same tick-to-seconds conversion as in SwitchPlayers; this is the wait until
                    // the first swap.
                    int seconds = Main.switchTime / 20;
                    if (seconds >= 60) {
                        int minutes = seconds / 60;
                        seconds -= (minutes * 60);
                        if (Main.round.get(gameID) + 1 != Main.pvpRound) {
                            p.sendMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cYou'll be scrambled in \u00a7e%dm %ds\u00a7c!", minutes, seconds));
                        } else {
                            p.sendMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cThe PVP round starts in \u00a7e%dm %ds\u00a7c!", minutes, seconds));
                        }
                    } else {
                        if (Main.round.get(gameID) + 1 != Main.pvpRound) {
                            p.sendMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cYou'll be scrambled in \u00a7e%d\u00a7c seconds!", seconds));
                        } else {
                            p.sendMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cThe PVP round starts in \u00a7e%d\u00a7c seconds!", seconds));
                        }
                    }
                }
                // The round is set to 0 so Game's first run raises it to 1 before the first
                // SwitchPlayers looks at it.
                Main.IdActivated.replace(gameID, true);
                Main.round.put(gameID, 0);
                Main.playerCount.remove(gameID);
                // Game receives a fresh membership snapshot, and registering it in gameThreads is
                // what lets its run method accept itself as the current instance.
                Game newGame = new Game(gameID, super.getKeys(Main.activeGames, gameID));
                Main.gameThreads.put(gameID, newGame);
                BukkitRunnable playerCheck = new PlayerCheck(gameID, newGame);
                // PlayerCheck runs every tick from now on, so the game ends on the first tick that
                // fewer than two members remain.
                playerCheck.runTaskTimer(Main.getPlugin(Main.class), 0, 1);
                // The delay is switchTime minus the 60 ticks that SwitchPlayers spends counting
                // down (runs at 0, 20, 40, swap at 60) and the period is switchTime, so each swap
                // lands on a switchTime boundary. With switchTime 6000 the countdown starts at 5940
                // and the swap happens at 6000. This assumes switchTime exceeds 60.
                newGame.runTaskTimer(Main.getPlugin(Main.class), Main.switchTime - 60, Main.switchTime);
            } else {
                for (Player p : players) {
                    p.sendMessage("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cNot enough players to start!");
                }
            }
        }

        public void run() {
            // Starting at 6, runs one to five show five down to one, and the sixth run reaches 0.
            second -= 1;
            if (second != 0) {
                for (Player player : players) {
                    if (second == 5) {
                        player.sendTitle("\u00a7a\u00a7l\u2464", null, 0, 25, 0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    } else if (second == 4) {
                        player.sendTitle("\u00a7a\u00a7l\u2463", null, 0, 25, 0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    } else if (second == 3) {
                        player.sendTitle("\u00a7e\u00a7l\u2462", null, 0, 25, 0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    } else if (second == 2) {
                        player.sendTitle("\u00a7c\u00a7l\u2461", null, 0, 25, 0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    } else if (second == 1) {
                        player.sendTitle("\u00a74\u00a7l\u2460", null, 0, 25, 0);
                        player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 1);
                    }
                }
            }
            if (second == 0) {
                boolean canStart = true;
                for (Player player : players) {
                    player.sendTitle("\u00a74\u00a7l\u00a7oGO!", null, 0, 60, 60);
                    player.playSound(player.getLocation(), Sound.BLOCK_NOTE_BLOCK_BIT, 100, 2);
                    // Players become vulnerable at GO whether or not the game goes on to start.
                    player.setInvulnerable(false);
                    // Any participant outside the Overworld cancels the start, and every
                    // participant is told.
                    if (player.getWorld().getEnvironment() != World.Environment.NORMAL) {
                        for (Player pl : players) {
                            pl.sendMessage("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cA participant of this game was not found in the Overworld! This game didn't start!");
                        }
                        Main.IdActivated.put(gameID, false);
                        canStart = false;
                        this.cancel();
                    }
                }
                // endOfTimer runs only if every participant passed the Overworld check.
                if (canStart) {
                    endOfTimer();
                }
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

        public void run() {
            // A Game that is no longer the instance registered for its ID cancels itself, so an
            // older timer never adds rounds to a newer game.
            if (!Main.gameThreads.containsKey(gameID)) {
                this.cancel();
                return;
            } else {
                if (Main.gameThreads.get(gameID) != this) {
                    this.cancel();
                    return;
                }
            }
            // Uses the counter set to 0 by endOfTimer, so the first run makes it round 1.
            Main.round.put(gameID, Main.round.get(gameID) + 1);
            SwitchPlayers switching = new SwitchPlayers(gameID);
            // Period 20 ticks gives SwitchPlayers one run per second, matching its 3-2-1
            // countdown.
            switching.runTaskTimer(Main.getPlugin(Main.class), 0, 20);
        }
    }

    static class PlayerCheck extends GameThread {

        int gameID;
        Set<Player> players;
        Game game;

        PlayerCheck(int gameID, Game game) {
            this.gameID = gameID;
            this.game = game;
        }

        @Override
        public void run() {
            // Recomputed each tick from activeGames, so leaving players are noticed on the next
            // tick.
            players = super.getKeys(Main.activeGames, gameID);
            // The game also closes when its gameThreads entry has been removed elsewhere.
            if (players.size() < 2 || !Main.gameThreads.containsKey(gameID)) {
                if (players.size() == 1) {
                    List<Player> convertedList = new ArrayList<>();
                    convertedList.addAll(players);
                    // With exactly one member left, that player is announced as the winner; zero
                    // members ends with no winner.
                    Player player = convertedList.get(0);
                    Bukkit.broadcastMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7e%s\u00a7a has won DeathSwap Game \u00a7e#%d\u00a7a!", player.getName(), gameID));
                } else {
                    Bukkit.broadcastMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a7cGame \u00a7e#%d\u00a7c has ended with no winner.", gameID));
                }
                for (Player finalPlayer : players) {
                    // Removing each remaining member from activeGames and gameHosts frees them for
                    // another game.
                    Main.activeGames.remove(finalPlayer);
                    if (Main.gameHosts.containsKey(finalPlayer)) {
                        Main.gameHosts.remove(finalPlayer);
                    }
                }
                // Boxing makes the gameIDs call remove by value; on a List<Integer>, a bare int
                // would remove by index.
                Main.round.remove(gameID);
                Main.gameIDs.remove(Integer.valueOf(gameID));
                Main.gameThreads.remove(gameID);
                Main.IdActivated.remove(gameID);
                Bukkit.broadcastMessage(String.format("\u00a76\u00a7l[DeathSwap+] \u00a7r\u00a77Game \u00a7e#%d\u00a77 has been successfully closed.", gameID));
                // Cancelling the Game task stops further rounds; SwitchPlayers tasks already
                // running end on their own final tick.
                game.cancel();
                this.cancel();
            }
        }
    }

    // Returns every key in the map that is mapped to the given value
    private <K, V> Set<K> getKeys(Map<K, V> map, V value) {
        // Each call scans every entry and builds a new set, so it costs time linear in the map
        // size and the result does not follow later map changes.
        Set<K> keys = new HashSet<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            // The value passed for a game ID is an Integer, so equals compares by value rather
            // than by identity.
            if (entry.getValue().equals(value)) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }
}
