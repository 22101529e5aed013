/*
 * Tracks how many seconds of protection each player has left, keeping online players in memory and
 * saving offline ones to users.yml under their UUID string. On enable it loads the saved counts,
 * starts two once-per-second timers (countdown and action-bar display), reads the colored
 * messages, and wires up the protect command and the join listener. On disable every count still
 * in memory is written back and saved.
 */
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

public final class FirstJoinProtect extends JavaPlugin {

    /**
     * Maps each protected player to their remaining seconds; having a key here is what counts as
     * protected.
     */
    private final Map<UUID, Integer> players = new HashMap<>();
    private final Map<String, String> messages = new HashMap<>();
    private Config users;

    @Override
    public void onEnable() {
        saveDefaultConfig();
        users = new Config(getDataFolder(), "users.yml", this);
        setupRunnable();
        setupMessages();
        this.getCommand("protect").setExecutor(new ProtectCommand(this));
        new FirstJoinProtectListener(this);
    }

    @Override
    public void onDisable() {
        players.keySet().forEach(uuid -> {
            users.set(uuid.toString(), players.get(uuid));
        });
        users.save();
    }

    private void setupMessages() {
        getConfig().getConfigurationSection("messages").getKeys(false).forEach(key -> {
            // Keys are stored without the "messages." prefix, and '&' color codes are converted to
            // chat colors.
            messages.put(key, ChatColor.translateAlternateColorCodes('&', getConfig().getString("messages." + key)));
        });
    }

    private void setupRunnable() {
        // Each top-level key in users.yml must parse as a UUID, or loading fails here.
        users.getConfigurationSection("").getKeys(false).forEach(key -> {
            players.put(UUID.fromString(key), users.getInt(key));
        });
        // Counts down protection once per second; offline players are saved and unloaded
        new BukkitRunnable() {
            public void run() {
                Iterator<UUID> iterator = players.keySet().iterator();
                while (iterator.hasNext()) {
                    UUID uuid = iterator.next();
                    // An offline player's seconds are written to users and dropped from memory, so
                    // their countdown pauses until loadPlayer restores it.
                    if (getServer().getPlayer(uuid) == null) {
                        users.set(uuid.toString(), players.get(uuid));
                        iterator.remove();
                    } else if (players.get(uuid) <= 0) {
                        getServer().getPlayer(uuid).sendMessage(messages.get("disabled"));
                        users.set(uuid.toString(), null);
                        iterator.remove();
                    } else {
                        players.put(uuid, players.get(uuid) - 1);
                    }
                }
            }
        }.runTaskTimer(this, 0, 20);
        new BukkitRunnable() {
            @Override
            public void run() {
                for (UUID uuid : players.keySet()) {
                    Player player = getServer().getPlayer(uuid);
                    if (player == null) continue;
                    // "SEC" in the configured message is replaced by the remaining seconds.
                    ActionBar bar = new ActionBar(messages.get("action-bar-msg").replace("SEC", players.get(uuid) + ""));
                    bar.send(player);
                }
            }
        }.runTaskTimer(this, 0, 20);
    }

    public boolean isProtected(UUID uuid) {
        return players.containsKey(uuid);
    }

    public void addPlayer(UUID uuid, int length) {
        players.put(uuid, length);
    }

    /**
     * Uses the configured protection-on-first-join-time as the length.
     */
    public void addPlayer(UUID uuid) {
        addPlayer(uuid, getConfig().getInt("protection-on-first-join-time"));
    }

    public boolean loadPlayer(UUID uuid) {
        // Returns false when there is no saved entry; otherwise the saved count is copied into
        // memory and stays in users.
        if (!users.contains(uuid.toString())) return false;
        players.put(uuid, users.getInt(uuid.toString()));
        return true;
    }

    public String getMessage(String key) {
        return messages.get(key);
    }
}
