/*
 * Shields players in the plugin's protection map from entity damage and mob targeting, and enrolls
 * them on join. A hit on a protected victim is cancelled first; otherwise a protected attacker's
 * timer drops to zero if disable-on-hit is set. One tick after a join, new players get the default
 * time and returning players resume any saved time.
 */
package io.github.garberia.firstjoinprotect.listeners;

import io.github.garberia.firstjoinprotect.FirstJoinProtect;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.scheduler.BukkitRunnable;

public class FirstJoinProtectListener implements Listener {

    private final FirstJoinProtect plugin;
    private final boolean disableOnHit;

    public FirstJoinProtectListener(FirstJoinProtect plugin){
        this.plugin = plugin;
        // Read once here, so later changes to disable-on-hit in the config leave this listener
        // unchanged.
        this.disableOnHit = plugin.getConfig().getBoolean("disable-on-hit");
        this.plugin.getServer().getPluginManager().registerEvents(this, plugin);

    }


    @EventHandler
    public void onDamage(EntityDamageByEntityEvent e){
        if (plugin.isProtected(e.getEntity().getUniqueId())){
            e.setCancelled(true);
            return;
        }
        if (plugin.isProtected(e.getDamager().getUniqueId())){
            if (!disableOnHit) return;
            if (e.isCancelled()) return;

            // Zero rather than removal lets the plugin's per-second task send the disabled message
            // and clear the saved entry on its next run.
            plugin.addPlayer(e.getDamager().getUniqueId(), 0);
        }
    }

    @EventHandler
    public void onTarget(EntityTargetEvent e){
        if (e.getTarget() == null) return;

        if (plugin.isProtected(e.getTarget().getUniqueId())){
            e.setCancelled(true);
        }
    }

    @EventHandler
    public void onFirstJoin(PlayerJoinEvent e){

        new BukkitRunnable() {
            @Override
            public void run() {
                if (!e.getPlayer().hasPlayedBefore()){
                    plugin.addPlayer(e.getPlayer().getUniqueId());
                    e.getPlayer().sendMessage(plugin.getMessage("enabled"));
                    return;
                }
                if (plugin.loadPlayer(e.getPlayer().getUniqueId())){
                    e.getPlayer().sendMessage(plugin.getMessage("enabled"));
                }


            }
        }.runTaskLater(plugin, 1);
    }
}
