/*
 * Plays whole games through commands, deaths and quits on the test server, checking titles, chat
 * messages, positions and potion effects. Each test builds a lobby or a running game with the
 * shared helpers. It then advances the scheduler with server.tick, so countdowns, swaps and the
 * PVP round happen at known ticks. Most checks read the newest title or message, and positions are
 * compared as strings.
 */
package com.mirarix.DeathSwapPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class GameTest extends ServerTestCase {
    /**
     * Location.toString gives the world name and coordinates, so the spawn reads "world 0.0 64.0
     * 0.0" and two spots can be compared as plain strings.
     */
    static String spot(Player player) {
        return player.getLocation().toString();
    }

    static String lastTitle(Player player) {
        return player.getTitles().get(player.getTitles().size() - 1);
    }

    @Test
    void teleportCountsDownThenSendsEveryoneToTheSurface() throws Exception {
        start(null);
        Player[] p = lobby("Alice", "Bob", "Carol");
        run(p[0], "dsteleportplayers");
        // After 100 ticks the five-title countdown is done, but nobody has moved yet.
        server.tick(100);
        for (Player player : p) {
            assertEquals(5, player.getTitles().size());
            assertTrue(player.getTitles().get(0).contains("\u2464") && lastTitle(player).contains("\u2460"));
            assertEquals("world 0.0 64.0 0.0", spot(player));
        }
        // The 101st tick is GO. Players are spread over the overworld surface at y 64 and given
        // the default FIRE_RESISTANCE effect. They are told the first swap comes in 3600 ticks,
        // which is 180 s, or 3m 0s.
        server.tick(1);
        for (Player player : p) {
            assertTrue(lastTitle(player).contains("GO!"));
            assertEquals("world", player.getWorld().getName());
            assertEquals(64.0, player.getLocation().getY());
            assertFalse(spot(player).equals("world 0.0 64.0 0.0"));
            assertEquals("FIRE_RESISTANCE", player.getActivePotionEffects().iterator().next().getType().getName());
            assertTrue(last(player).contains("You'll be scrambled in §e3m 0s§c!"));
        }
    }

    @Test
    void teleportRefusals() throws Exception {
        start(null);
        Player[] p = lobby("Alice", "Bob");
        Player carol = server.join("Carol");
        // Carol's game of size 2 holds only her, which produces the not-enough-players refusal
        // below.
        run(carol, "dsgamestart 2");
        assertReply(server.join("Eve"), "dsteleportplayers", "You aren't in a game!");
        assertReply(p[1], "dsteleportplayers", "You aren't the host of this game!");
        assertReply(carol, "dsteleportplayers", "There aren't enough players to teleport!");
        run(p[0], "dsteleportplayers");
        assertReply(p[0], "dsteleportplayers", "This game is running!");
        assertReply(p[0], "dsgameclose", "You cannot close your game at this time!");
    }

    @Test
    void aPlayerOutsideTheOverworldAtGoStopsTheStart() throws Exception {
        start(null);
        Player[] p = lobby("Alice", "Bob");
        run(p[0], "dsteleportplayers");
        server.tick(50);
        // Halfway through the countdown Bob goes to the nether, so the check at GO fails and Alice
        // stays at spawn without effects.
        p[1].teleport(server.getWorld("world_nether").getSpawnLocation());
        server.tick(51);
        assertTrue(last(p[0]).contains("A participant of this game was not found in the Overworld! This game didn't start!"));
        assertEquals("world 0.0 64.0 0.0", spot(p[0]));
        assertTrue(p[0].getActivePotionEffects().isEmpty());
        p[1].teleport(server.getWorld("world").getSpawnLocation());
        run(p[0], "dsteleportplayers");
        server.tick(101);
        assertTrue(last(p[0]).contains("You'll be scrambled in"));
    }

    @Test
    void withoutAPvpRoundPlayersTradePlacesEveryRound() throws Exception {
        start("switchTimeTicks: 200\n");
        Player[] p = game("Alice", "Bob", "Carol");
        for (int round = 0; round < 2; round++) {
            Map<String, String> before = new HashMap<>();
            for (Player player : p)
                before.put(player.getName(), spot(player));
            // Each swap lands switchTime after GO or the swap before, never earlier.
            server.tick(199);
            assertFalse(lastTitle(p[0]).contains("SWAP!"), "a swap came early");
            server.tick(1);
            for (Player player : p) {
                // The title before SWAP! is the last countdown title and ends with the partner's
                // name after a §e colour code; adding two to lastIndexOf skips that code.
                String countdown = player.getTitles().get(player.getTitles().size() - 2);
                assertTrue(countdown.contains("\u2460 / §6§l\u21c6"), countdown);
                String partner = countdown.substring(countdown.lastIndexOf("§e") + 2);
                // Each player now stands where the named partner stood before the round, and the
                // partner is never the player themself.
                assertEquals(before.get(partner), spot(player), player.getName() + " swapped with " + partner);
                assertFalse(partner.equals(player.getName()));
                assertTrue(lastTitle(player).contains("SWAP!"));
                // Players hold one effect from GO plus one per swap so far: two after the first
                // swap, three after the second.
                assertEquals(round + 2, player.getActivePotionEffects().size());
            }
        }
    }

    @Test
    void thePvpRoundGathersEveryoneNearTheChosenPlayersRandomSpot() throws Exception {
        // The first swap, at 200 ticks, announces the PVP round 10 seconds (200 ticks) ahead. The
        // second slot, at 400 ticks, is the PVP round instead of a swap.
        start("switchTimeTicks: 200\npvpRound: 2\n");
        Player[] p = game("Alice", "Bob");
        server.tick(200);
        for (Player player : p) {
            assertTrue(lastTitle(player).contains("SWAP!"));
            assertTrue(last(player).contains("The PVP round starts in §e10§c seconds!"));
        }
        server.tick(200);
        for (Player player : p) {
            assertTrue(player.getTitles().get(player.getTitles().size() - 2).contains("PVP"));
            assertTrue(lastTitle(player).contains("FIGHT!"));
            assertTrue(last(player).contains("The PVP round has started!"));
            Location at = player.getLocation();
            Location other = p[0].getLocation();
            assertEquals("world", at.getWorld().getName());
            // All players end within 40 blocks of Alice on x and z, at ground level. They are also
            // outside the 20-block square around the origin where spawn lies, so the meeting point
            // is not spawn.
            assertTrue(Math.abs(at.getX() - other.getX()) < 40 && Math.abs(at.getZ() - other.getZ()) < 40 && at.getY() == 64, spot(player));
            assertFalse(Math.abs(at.getX()) <= 20 && Math.abs(at.getZ()) <= 20, "gathered at the world's origin: " + spot(player));
        }
        // The next round's countdown has nothing to count down to and ends; only the game's own
        // two tasks stay.
        server.tick(200);
        assertEquals(2, server.getPendingTaskCount());
    }

    @Test
    void theLastOneStandingWinsAndTheGameIsCleared() throws Exception {
        start(null);
        Player[] p = game("Alice", "Bob");
        // Bob's death leaves Alice alone. One tick later everyone, the loser included, is told of
        // the win, and the game's removal frees Alice to host again.
        p[1].setHealth(0);
        server.tick(1);
        assertTrue(received(p[1], "§eAlice§a has won DeathSwap Game §e#1§a!"));
        assertTrue(last(p[0]).contains("Game §e#1§7 has been successfully closed."));
        assertReply(p[0], "dsactivegames 0 i", "No games were found!");
        assertReply(p[0], "dsgamestart 2", "Game created!");
    }

    @Test
    void theHostClosesARunningGame() throws Exception {
        start(null);
        Player[] p = game("Alice", "Bob", "Carol");
        assertReply(p[1], "dsgameclose", "You aren't the host of this game!");
        assertReply(p[0], "dsgameclose", "You closed the game!");
        server.tick(1);
        for (Player player : p)
            assertTrue(received(player, "Game §e#1§c has ended with no winner."));
        assertReply(p[1], "dsgamejoin 1", "There are no active games with that ID!");
    }

    @Test
    void leavingARunningGameKillsThePlayer() throws Exception {
        start(null);
        Player[] p = game("Alice", "Bob", "Carol");
        run(p[2], "dsleave");
        // Leaving mid-game counts as a death, so the others hear the same death notice with two
        // players left.
        assertTrue(p[2].isDead());
        assertTrue(last(p[0]).contains("§eCarol§c has died! §e2§c players remain!"));
    }

    @Test
    void quittingARunningGameKillsThePlayer() throws Exception {
        start(null);
        Player[] p = game("Alice", "Bob", "Carol");
        // Dave keeps four players online, so Carol's quit leaves three. At two online the plugin
        // would close every game instead, as LobbyTest shows.
        server.join("Dave");
        server.quit(p[2]);
        assertTrue(p[2].isDead());
        assertTrue(last(p[1]).contains("§eCarol§c has died! §e2§c players remain!"));
        assertFalse(received(p[0], "All games have been closed"));
    }

    @Test
    void aDeadPlayerLeavesTheGameAndTheOthersAreTold() throws Exception {
        start(null);
        Player[] p = game("Alice", "Bob", "Carol");
        // A death takes the player out at once. With two left, no win follows on the next tick,
        // and the dead player is no longer in a game.
        p[2].setHealth(0);
        assertTrue(last(p[2]).contains("You have died!"));
        assertTrue(last(p[0]).contains("§eCarol§c has died! §e2§c players remain!"));
        server.tick(1);
        assertFalse(received(p[0], "has won"));
        assertReply(p[2], "dsleave", "You're not in a game!");
    }

    @Test
    void aDeadHostHandsTheRoleOn() throws Exception {
        start(null);
        Player[] p = game("Alice", "Bob", "Carol");
        p[0].setHealth(0);
        // Comparing the two booleans for inequality checks that exactly one survivor is told; that
        // player can then close the game.
        assertTrue(received(p[1], "You are now the host of your game!") != received(p[2], "You are now the host of your game!"));
        Player host = received(p[1], "You are now the host") ? p[1] : p[2];
        assertReply(host, "dsgameclose", "You closed the game!");
    }
}
