package com.mirarix.DeathSwapPlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;

/**
 * class - Main
 *
 * The main class for the plugin, it is used to set up important values.
 */

public class Main extends JavaPlugin implements Listener {
    /**
     *class - variables
     *
     * static
     *
     * These variables are used along with the methods and
     * commands, in order to share important values.
     */
    static HashMap<Player, Integer> activeGames;
    static HashMap<Player, Integer> gameHosts;
    /**
     * True once a game is in progress. The quit and death handlers branch on it.
     */
    static HashMap<Integer, Boolean> IdActivated;
    static HashMap<Integer, GameThread.Game> gameThreads;
    static HashMap<Integer, Integer> playerCount;
    static HashMap<Integer, Integer> round;
    static List<Integer> gameIDs;

    //limit - Configged number of games that can be played at once.
    static int maxGames = 100;

    //switch - Configged time between swaps, in ticks.
    static int switchTime = 3600;

    //size - Configged number of max players in each game.
    static int maxGameSize = 20;

    //potionEffects - List of potions that are applied to players at the start of the game.
    static List<PotionEffect> potionEffects;

    //pvpRound - Configged round when PVP is enabled.
    static int pvpRound = 5;

    //fc - Used for reading / creating the plugin's config.
    FileConfiguration fc = this.getConfig();

    public void onEnable() {
        /** void onEnable
         *
         * Called when the plugin is enabled.
         *
         * Loads and creates config defaults, initializes the values and
         * registers the command executors.
         */

        //Initialize variables.
        activeGames = new HashMap<Player, Integer>();
        gameHosts = new HashMap<Player, Integer>();
        IdActivated = new HashMap<Integer, Boolean>();
        gameThreads = new HashMap<Integer, GameThread.Game>();
        playerCount = new HashMap<Integer, Integer>();
        round = new HashMap<Integer, Integer>();
        potionEffects = new ArrayList<PotionEffect>();
        gameIDs = new ArrayList<Integer>();

        //Register this as an event listener.
        getServer().getPluginManager().registerEvents(this, this);

        //Create the default config values.

        fc.addDefault("maxGames", 100);
        fc.addDefault("switchTimeTicks", 3600);
        fc.addDefault("maxGameSize", 20);
        // A negative value means no PVP round, which the enable log reports as NONE.
        fc.addDefault("pvpRound", -1);

        // Each potion entry is a list of strings: name, duration in ticks, amplifier. For example,
        // 60 ticks is 3 seconds at 20 ticks per second.
        ArrayList<ArrayList<String>> ptEffects = new ArrayList<ArrayList<String>>();
        ArrayList<String> defaultPotion = new ArrayList<String>();
        defaultPotion.add("FIRE_RESISTANCE");
        defaultPotion.add(Integer.toString(60));
        defaultPotion.add(Integer.toString(255));
        ptEffects.add(defaultPotion);
        fc.addDefault("potionEffects", ptEffects);

        //Save the config.
        fc.options().copyDefaults(true);
        // copyDefaults must be set before saving, so that missing keys are written into the file.
        saveConfig();

        //Load config values into variables.

        maxGames = fc.getInt("maxGames");
        switchTime = fc.getInt("switchTimeTicks");
        maxGameSize = fc.getInt("maxGameSize");
        pvpRound = fc.getInt("pvpRound");


        //Build list of potion effects from the config.
        ArrayList<ArrayList<String>> stringPotions = (ArrayList<ArrayList<String>>) fc.getList("potionEffects");
        for (ArrayList<String> stringPotion : stringPotions) {
            try {
                // A missing or non-numeric field skips only this entry and logs an error. The
                // remaining entries still load.
                String POTION_NAME = stringPotion.get(0);
                int POTION_DURATION = Integer.parseInt(stringPotion.get(1));
                int POTION_STRENGTH = Integer.parseInt(stringPotion.get(2));

                //Additional options: ambient, particles and icon.
                try {
                    // An entry with fewer than six fields throws IndexOutOfBoundsException here
                    // and falls back to the three-argument effect. Boolean.valueOf never throws:
                    // any text other than "true" (ignoring case) gives false.
                    boolean AMBIENT = Boolean.valueOf(stringPotion.get(3));
                    boolean PARTICLES = Boolean.valueOf(stringPotion.get(4));
                    boolean ICON = Boolean.valueOf(stringPotion.get(5));

                    //Potions with extra options.
                    potionEffects.add(new PotionEffect(PotionEffectType.getByName(POTION_NAME), POTION_DURATION, POTION_STRENGTH, AMBIENT, PARTICLES, ICON));
                }  catch (Exception e) {
                    //Potions without the extra options.
                    potionEffects.add(new PotionEffect(PotionEffectType.getByName(POTION_NAME), POTION_DURATION, POTION_STRENGTH));
                }

            } catch (Exception e) {
                //Catch exception if the potion effects are not configured correctly.
                getServer().getConsoleSender().sendMessage("§6§l[" + getPlugin(Main.class).getName() + "] §cCRITICAL ERROR! Fix the error in the config!");
            }
        }

        //Print enable message
        String nameInBrackets = "[" + getPlugin(Main.class).getName() + "]";
        ConsoleCommandSender console = getServer().getConsoleSender();
        console.sendMessage("§6§l" + nameInBrackets + " §fWoohoo! I'm enabled!");
        console.sendMessage("§6§l" + nameInBrackets + " §r§bSWAP POTION EFFECTS: §f" + potionEffects.toString());
        console.sendMessage("§6§l" + nameInBrackets + " §r§bMAX  GAMES: §f" + maxGames);
        console.sendMessage("§6§l" + nameInBrackets + " §r§bSWITCH TIME (TICKS): §f" + switchTime);
        console.sendMessage("§6§l" + nameInBrackets + " §r§bMAX  GAME SIZE: §f" + maxGameSize);
        if(pvpRound < 0) { console.sendMessage("§6§l" + nameInBrackets + " §r§bPVP ROUND: §fNONE");  } else {
            console.sendMessage("§6§l" + nameInBrackets + " §r§bPVP ROUND: §f" + pvpRound);
        }

        //Enable commands.
        getCommand("dsgamestart").setExecutor(new DeathSwapStartGameCommand());
        getCommand("dsgamejoin").setExecutor(new DeathSwapJoinGameCommand());
        getCommand("dsactivegames").setExecutor(new DeathSwapActiveGamesCommand());
        getCommand("dsgameclose").setExecutor(new DeathSwapGameCloseCommand());
        getCommand("dsteleportplayers").setExecutor(new DeathSwapTeleportPlayersCommand());
        getCommand("dsleave").setExecutor(new DeathSwapLeaveCommand());
    }

    //Player-events

    /**
     * When a player leaves the server, they are removed from their game,
     * and all games are closed if too few players remain.
     *
     * (event.PlayerQuitEvent)
     */

    @EventHandler
    public void onLeave(PlayerQuitEvent e) {

        //Get player that left.
        Player player = e.getPlayer();

        //Clear player's inventory.
        player.getInventory().clear();

        //If the player is in a game, remove them from it.
        if (activeGames.containsKey(player)) {
            int gameID = activeGames.get(player);
            // The set is built before any removal, so it still contains the leaving player, and
            // its size counts them.
            Set<Player> players = getKeys(activeGames, gameID);

            //If the game is in progress:
            if (IdActivated.get(gameID)) {
                //Kill the player (this will notify the other players).
                player.setHealth(0.0);
            }

            //If the player is not the host, and the game has not started, just remove them from the players in game.
            else if (!gameHosts.containsKey(player)) {
                activeGames.remove(player);
            }

            //If the player is the host,
            //(and it's not already in progress!)
            //and the game will still have enough players after losing them,
            //then remove the player (so it's not selected as the new host)
            //and reassign host
            else if (gameHosts.containsKey(player) && players.size() >= 2) {
                // The player is removed before the host is reassigned.
                activeGames.remove(player);
                players.remove(player);
                reassignHost(player, players, gameID);
            }

            //If the host is alone in the game, close it.
            else {
                activeGames.remove(player);
                gameHosts.remove(player);
                gameIDs.remove(Integer.valueOf(gameID));
                IdActivated.remove(gameID);
                playerCount.remove(gameID);
            }
        }

        // Only exactly two online players triggers the wipe. gameHosts is not among the maps
        // cleared here.
        if (Bukkit.getOnlinePlayers().size() == 2) {
            //If there's not enough players, close any games and wipe all hashmaps.
            gameThreads.clear();
            round.clear();
            activeGames.clear();
            playerCount.clear();
            IdActivated.clear();
            gameIDs.clear();
            Bukkit.broadcastMessage("§6§l[DeathSwap+] §r§cAll games have been closed, there aren't enough players to start a game!");
        }
    }

    /**
     * When a player on an active game dies,
     * they will be removed from the players awaiting swapping,
     * stopping them from being swapped to or from.
     *
     * (event.PlayerDeathEvent)
     */

    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent e) {
        //Get player that died
        Player deadPlayer = e.getEntity();

        //If the player is in a game, remove them from it.
        if (activeGames.containsKey(deadPlayer)) {
            deadPlayer.sendMessage("§6§l[DeathSwap+] §r§cYou have died!");
            int gameID = activeGames.get(deadPlayer);
            if (IdActivated.get(gameID)) {
                //If the game is in progress:
                Set<Player> players = getKeys(activeGames, gameID);

                //Remove the dying player from the game
                //and notify the other players
                players.remove(deadPlayer);
                activeGames.remove(deadPlayer);
                for (Player p : players) {
                    p.sendMessage(String.format("§6§l[DeathSwap+] §r§e%s§c has died! §e%d§c players remain!", deadPlayer.getName(), players.size()));
                }

                // The dead player has already been removed from players, so they cannot be picked
                // as the new host. At least two must remain for a host to matter.
                if (gameHosts.containsKey(deadPlayer) && players.size() >= 2) {

                    //If the game will still have enough players after losing it,
                    //reassign host
                    reassignHost(deadPlayer, players, gameID);
                }
            }
        }
    }

    /**
     * Select a random player from a list of players.
     */
    private Player randomPlayer(Set<Player> players) {
        //Convert Set<Player> to List<Player>
        List<Player> playerList = new ArrayList<>();
        playerList.addAll(players);

        //Get random player in list.
        Random rand = new Random();
        // nextInt throws IllegalArgumentException on an empty set. Both callers check for at least
        // two players first.
        int randIndex = rand.nextInt(playerList.size());

        return playerList.get(randIndex);
    }

    /**
     * Assigns host to a random player who is on the game
     */
    private void reassignHost(Player oldHost, Set<Player> candidates, int gameID) {
        Player newHost = randomPlayer(candidates);
        gameHosts.put(newHost, gameID);
        gameHosts.remove(oldHost);
        newHost.sendMessage("§6§l[DeathSwap+] §r§aYou are now the host of your game!");
    }

    /**
     * public <K, V> Set<K> getKeys(Map<K, V> map, V value)
     *
     * Used to get the keys from values.
     *
     * Returns a set of the keys mapped to the value.
     */

    public <K, V> Set<K> getKeys(Map<K, V> map, V value) {
        // A fresh set on each call, built by a full scan of the map. Changes to it never touch the
        // map.
        Set<K> keys = new HashSet<>();
        for (Map.Entry<K, V> entry : map.entrySet()) {
            if (entry.getValue().equals(value)) {
                keys.add(entry.getKey());
            }
        }
        return keys;
    }
}
