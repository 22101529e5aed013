package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

/**
 * Stand-in for Bukkit's EntityTargetEvent: a mob picks a target, which may be null, unless a
 * listener cancels it.
 */
public class EntityTargetEvent {

    private final Entity target;
    private boolean cancelled;

    public EntityTargetEvent(Entity target) {
        this.target = target;
    }

    public Entity getTarget() {
        return target;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
