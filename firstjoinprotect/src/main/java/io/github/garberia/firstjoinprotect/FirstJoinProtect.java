package io.github.garberia.firstjoinprotect;

import io.github.garberia.firstjoinprotect.commands.ProtectCommand;
import io.github.garberia.firstjoinprotect.listeners.FirstJoinProtectListener;
import io.github.garberia.firstjoinprotect.utils.Config;
import io.github.theluca98.textapi.ActionBar;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitRunnable;

/**
 * Tracks protected players as UUID to remaining seconds; online players are kept in memory and the
 * rest are written back to users.yml.
 */
public final class FirstJoinProtect extends JavaPlugin {

    /**
     * Presence in this map is what protects a player, so an entry at 0 still protects until the
     * next countdown run removes it.
     */
    private  final Map<UUID, Integer> players = new HashMap<>();
    private  final Map<String, String> messages = new HashMap<>();

    private Config users;


    /**
     * users must exist before setupRunnable, which reads every saved entry into memory; the
     * command and listener are registered last.
     */
    @Override
    public void onEnable() {
        // Plugin startup logic
        // Save the default configuration file.
        saveDefaultConfig();

        // Initialize the user configuration file.
        this.users = new Config(getDataFolder(), "users.yml", this);

        // Set up the repeating runnable task.
        setupRunnable();

        // Set up message translations.
        setupMessages();

        // Register the command executor for the "protect" command.
        getCommand("protect").setExecutor(new ProtectCommand(this));

        // Initialize the FirstJoinProtectListener and pass the plugin instance to it.
        new FirstJoinProtectListener(this);

    }



    @Override
    public void onDisable() {
        // Plugin shutdown logic
        // Save the players' remaining time to protection in the "users.yml" configuration file.
        this.players.keySet().forEach(key -> {
            // Timers still in memory at shutdown are saved so online players keep their remaining
            // time across a restart.
            this.users.set(key.toString(), this.players.get(key));
        });

        // Save the "users.yml" configuration file.
        users.save();
    }

    /**
     * Set up message translations from the plugin's configuration file.
     */
    private void setupMessages(){

        // Each key under "messages" is stored with '&' codes translated, e.g. "&aHi" becomes a
        // green "Hi"; a missing "messages" section throws a NullPointerException here.
        getConfig().getConfigurationSection("messages").getKeys(false).forEach(key -> {
            messages.put(key, ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages."+key)));
        });
    }


    /**
     * Check if a player with the given UUID is currently protected from damage.
     * @param uuid The UUID of the player to check.
     * @return True if the player is protected, false otherwise.
     */
    public boolean isProtected(UUID uuid) {
        // Remaining time is not checked; 0 seconds left still counts as protected.
        return this.players.containsKey(uuid);
    }

    /**
     * Get a message translation by its key.
     * @param key The key of the message translation.
     * @return The message translation associated with the key.
     */
    public String getMessage(String key){
        return messages.get(key);
    }

    /**
     * Set up the repeating runnable task that updates player protection timers
     * and sends messages to protected players.
     */
    private void setupRunnable(){
        // Load players from the configuration section into the in-memory map of protected players
        users.getConfigurationSection("").getKeys(false).forEach(key -> {
            // Every saved entry is loaded, online or not; the first countdown run writes offline
            // players back to the file and drops them.
            players.put(UUID.fromString(key), users.getInt(key));
        });

        // Set up a repeating task
        new BukkitRunnable() {
            // Example: a timer of 3 becomes 2, 1, 0 over three runs and is removed on the fourth,
            // so protection lasts one run longer than the number given.
            @Override
            public void run() {
                // Iterate through all players in the in-memory map
                Iterator<UUID> iterator = players.keySet().iterator();
                // Removal goes through the iterator so entries can be dropped mid-loop without a
                // ConcurrentModificationException.
                while (iterator.hasNext()) {
                    UUID uuid = iterator.next();
                    // Check if the player is still online
                    if (getServer().getPlayer(uuid) == null) {
                        // Player has logged out; save their remaining protection time to the configuration file
                        users.set(uuid.toString(), players.get(uuid));
                        // Remove the player from the in-memory map
                        iterator.remove();
                        // An offline player's count stays frozen in the file until loadPlayer
                        // restores it on a later join.
                        continue;
                    }

                    // Check if the player's protection time has expired
                    if (players.get(uuid) <= 0) {
                        // Protection has expired; send a message to the player and remove them from the map
                        getServer().getPlayer(uuid).sendMessage(messages.get("disabled"));
                        // Remove the player's entry from the configuration file
                        users.set(uuid.toString(), null);
                        // Remove the player from the in-memory map
                        iterator.remove();
                        // Clearing the saved entry means a rejoining player is not protected again
                        // by loadPlayer.
                        continue;
                    }

                    // Decrement the player's protection time and update it in the in-memory map
                    players.put(uuid, players.get(uuid)-1);
                }
            }
        // Start the repeating task with an initial delay of 0 ticks and a delay of 20 ticks between runs
        }.runTaskTimer(this, 0, 20);

        // Set up a repeating task
        new BukkitRunnable() {
            // "SEC" in the action-bar message is replaced with the remaining seconds, e.g. "SEC
            // left" shows "12 left".
            @Override
            public void run() {
                // Iterate through all players in the in-memory map
                for (UUID uuid : players.keySet()) {
                    // Check if the player is still online
                    Player player = getServer().getPlayer(uuid);
                    if (player == null){
                        continue;
                    }
                    // Create an ActionBar message indicating the remaining protection time
                    ActionBar actionBar = new ActionBar(messages.get("action-bar-msg").replace("SEC", players.get(uuid) + ""));
                    // Send the ActionBar message to the player
                    actionBar.send(player);
                }
            }
        // Start the repeating task with an initial delay of 0 ticks and a delay of 20 ticks between runs
        }.runTaskTimer(this, 0, 20);
    }

    /**
     * Add a player to the in-memory map of protected players with a specified
     * protection time.
     * @param uuid The UUID of the player to add to protection.
     * @param time The time (in seconds) to protect the player.
     */
    public void addPlayer(UUID uuid, int time){
        // Overwrites any existing timer; 0 ends protection on the next countdown run rather than
        // immediately.
        this.players.put(uuid, time);
    }

    /**
     * Add a player to the in-memory map of protected players with the default
     * protection time specified in the plugin's configuration.
     * @param uuid The UUID of the player to add to protection.
     */
    public void addPlayer(UUID uuid){
        // Add the player with the default protection time from the configuration
        this.addPlayer(uuid, getConfig().getInt("protection-on-first-join-time"));
    }

    /**
     * Returns false when no timer is saved, so the caller sends no "enabled" message.
     */
    public boolean loadPlayer(UUID uuid){
        if (!users.contains(uuid.toString())) return false;

        players.put(uuid, users.getInt(uuid.toString()));
        return true;
    }
}
