/*
 * Exercises the lobby commands before any game runs: creating, joining, listing, closing and
 * leaving games, and what happens when a host leaves or quits. A fresh server with the default
 * config starts before each test. Each step checks the newest chat line the player received after
 * the command.
 */
package com.mirarix.DeathSwapPlus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LobbyTest extends ServerTestCase {
    @BeforeEach
    void enable() throws Exception {
        start(null);
    }

    @Test
    void startCreatesAGameHostedByTheSender() {
        Player[] p = join("Alice", "Bob", "Carol");
        // With three players online the host is told of the two others. The listing then shows the
        // lobby as #1 with Alice alone.
        assertReply(p[0], "dsgamestart 3", "Game created! There are §e2§a other players online.");
        assertReply(p[1], "dsactivegames 0 i", "Open Lobby (#1): §r[Alice]");
        // Lobby size 3 is not reached with one member, so teleporting is refused.
        assertReply(p[0], "dsteleportplayers", "There aren't enough players to teleport!");
    }

    @Test
    void startRefusals() throws Exception {
        // Restarting replaces the server started in the BeforeEach step. The config is overwritten
        // with only maxGames, so other settings, such as the 20-player maximum, come from the
        // defaults.
        start("maxGames: 1\n");
        Player[] p = join("Alice", "Bob", "Carol");
        assertReply(p[0], "dsgamestart", "Invalid usage! Use /dsgamestart");
        assertReply(p[0], "dsgamestart 2 3", "Invalid usage! Use /dsgamestart");
        assertReply(p[0], "dsgamestart 1", "Invalid usage! Use /dsgamestart");
        assertReply(p[0], "dsgamestart 21", "You can't create a game of that size! The max player size §e20§c!");
        assertReply(p[0], "dsgamestart 4", "Not enough players are online!");
        p[2].teleport(server.getWorld("world_nether").getSpawnLocation());
        assertReply(p[2], "dsgamestart 2", "You must be in the overworld to start a game!");
        assertReply(p[0], "dsgamestart 2", "Game created!");
        assertReply(p[0], "dsgamestart 2", "You're already in a game!");
        // With maxGames at 1, Alice's game uses up the only slot, so Bob's request is refused even
        // though he is free.
        assertReply(p[1], "dsgamestart 2", "There are too many games!");
    }

    @Test
    void joinAddsThePlayerToTheOpenGame() {
        Player[] p = join("Alice", "Bob", "Carol");
        run(p[0], "dsgamestart 3");
        // The count of players waiting leaves out the player being told, so with Alice and Bob it
        // is 1 for both.
        assertReply(p[1], "dsgamejoin 1", "You've joined game §e#1§a! There are §e1§a players waiting with you.");
        assertFalse(received(p[1], "has joined your game"));
        assertTrue(last(p[0]).contains("§eBob§a has joined your game (§e#1§a)! There are §e1§a players waiting with you."));
        assertReply(p[2], "dsactivegames 0 i", "Open Lobby (#1): §r[");
        assertTrue(last(p[2]).contains("Alice") && last(p[2]).contains("Bob"));
    }

    @Test
    void joinRefusals() {
        Player[] p = join("Alice", "Bob", "Carol");
        run(p[0], "dsgamestart 2");
        assertReply(p[2], "dsgamejoin", "Invalid usage! Use /dsgamejoin (Game ID)!");
        assertReply(p[2], "dsgamejoin 1 1", "Invalid usage! Use /dsgamejoin (Game ID)!");
        // An ID of 0 gets the positive-number hint, while an ID with no game gets a different
        // reply.
        assertReply(p[2], "dsgamejoin 0", "(Game IDs are positive numbers!)");
        assertReply(p[2], "dsgamejoin 5", "There are no active games with that ID!");
        assertReply(p[0], "dsgamejoin 1", "You're already in a game!");
        run(p[1], "dsgamejoin 1");
        // A size-2 game holding Alice and Bob is full; once teleporting starts, the refusal
        // changes to running.
        assertReply(p[2], "dsgamejoin 1", "That game is full!");
        run(p[0], "dsteleportplayers");
        assertReply(p[2], "dsgamejoin 1", "That game is already running!");
    }

    @Test
    void activeGamesListsOpenAndOngoingLobbiesInRange() {
        Player[] p = join("Alice", "Bob", "Carol", "Dave");
        assertReply(p[3], "dsactivegames 0 i", "No games were found!");
        run(p[0], "dsgamestart 2");
        run(p[1], "dsgamejoin 1");
        run(p[2], "dsgamestart 2");
        run(p[0], "dsteleportplayers");
        int before = p[3].getMessages().size();
        run(p[3], "dsactivegames 0 i");
        // The reply is a header line plus one line per game: game 1 is ongoing after teleporting,
        // and game 2 is Carol's open lobby.
        assertEquals(3, p[3].getMessages().size() - before);
        assertTrue(p[3].getMessages().get(before).contains("(2 total, searching 100)"));
        assertTrue(p[3].getMessages().get(before + 1).startsWith("§1Ongoing Lobby (#1)"));
        assertEquals("§dOpen Lobby (#2): §r[Carol]", last(p[3]));
        // The arguments 1 1 and 0 0 each select one game by its zero-based place in the list. A
        // lone number, or a negative one, is refused.
        assertReply(p[3], "dsactivegames 1 1", "Open Lobby (#2)");
        assertReply(p[3], "dsactivegames 0 0", "Ongoing Lobby (#1)");
        assertReply(p[3], "dsactivegames 0", "Invalid usage! Use /dsactivegames");
        assertReply(p[3], "dsactivegames -1 i", "Invalid usage! Use /dsactivegames");
    }

    @Test
    void consoleIsRefusedByEveryCommand() {
        for (String command : new String[] {"dsgamestart 2", "dsgamejoin 1", "dsactivegames 0 i", "dsgameclose", "dsteleportplayers", "dsleave"}) {
            run(server.getConsoleSender(), command);
            assertTrue(console().get(console().size() - 1).contains("Sender must be a player!"), command);
        }
    }

    @Test
    void closingALobbyTellsThePlayersAndFreesThem() {
        Player[] p = lobby("Alice", "Bob");
        assertReply(p[1], "dsgameclose", "You aren't the host of this game!");
        assertReply(p[0], "dsgameclose", "You closed the game!");
        // Other members get the host's name in the close notice. Afterwards no game is listed, and
        // Bob is no longer in one.
        assertEquals("§6§l[DeathSwap+] §r§cThe host (§eAlice§c) closed the game!", last(p[1]));
        assertReply(p[1], "dsactivegames 0 i", "No games were found!");
        assertReply(p[1], "dsgameclose", "You aren't in a game!");
    }

    @Test
    void leavingALobbyTellsTheHost() {
        Player[] p = lobby("Alice", "Bob", "Carol");
        assertReply(p[1], "dsleave", "You've left your game!");
        assertTrue(last(p[0]).contains("§eBob§c has left your game!"));
        assertFalse(received(p[2], "has left your game"));
        assertReply(p[1], "dsleave", "You're not in a game!");
        assertReply(p[1], "dsgamejoin 1", "You've joined game §e#1§a!");
    }

    @Test
    void aLoneHostLeavingOrQuittingClosesTheLobby() {
        Player[] p = join("Alice", "Bob", "Carol", "Dave");
        run(p[0], "dsgamestart 2");
        // A host alone in the lobby closes it by leaving or by quitting, and its ID then accepts
        // no joins.
        run(p[0], "dsleave");
        assertReply(p[1], "dsactivegames 0 i", "No games were found!");
        assertReply(p[1], "dsgamejoin 1", "There are no active games with that ID!");
        run(p[1], "dsgamestart 2");
        server.quit(p[1]);
        assertReply(p[2], "dsactivegames 0 i", "No games were found!");
        assertReply(p[2], "dsgamejoin 1", "There are no active games with that ID!");
    }

    @Test
    void aLeavingOrQuittingHostHandsTheRoleOn() {
        Player[] p = lobby("Alice", "Bob");
        // A leaving host's role passes to the remaining member, who can then act as host.
        assertReply(p[0], "dsleave", "transferred your host status!");
        assertTrue(last(p[1]).contains("You are now the host of your game!"));
        assertReply(p[1], "dsteleportplayers", "There aren't enough players to teleport!");
        run(p[1], "dsleave");
        // A quitting host's successor is drawn at random, so the quit is tried several times.
        for (int i = 0; i < 10; i++) {
            // Alice and Bob stay online, so each quit leaves at least three players and never
            // reaches the close-all rule at two. Each new host then leaves, so ID 1 is free for
            // the next lobby.
            Player[] q = lobby("Host" + i, "Guest" + i);
            server.quit(q[0]);
            assertReply(q[1], "dsteleportplayers", "There aren't enough players to teleport!");
            run(q[1], "dsleave");
        }
    }

    @Test
    void quitWithTwoPlayersOnlineClosesAllGames() {
        Player[] p = lobby("Alice", "Bob");
        // Quitting with two online leaves Alice alone, too few to start a game, so all games are
        // closed.
        server.quit(p[1]);
        assertTrue(last(p[0]).contains("All games have been closed, there aren't enough players to start a game!"));
        assertReply(p[0], "dsactivegames 0 i", "No games were found!");
    }
}
