package org.bukkit.plugin;

import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Stand-in for Bukkit's PluginManager: only event registration.
 */
public interface PluginManager {

    /**
     * Registers each method of the listener marked @EventHandler for the event type it takes.
     */
    void registerEvents(Listener listener, JavaPlugin plugin);
}
