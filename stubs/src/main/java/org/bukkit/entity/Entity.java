package org.bukkit.entity;

import java.util.UUID;

/**
 * Stand-in for Bukkit's Entity: a player or a mob of the stand-in server, known by its UUID.
 */
public class Entity {

    private final UUID uuid;

    public Entity(UUID uuid) {
        this.uuid = uuid;
    }

    public UUID getUniqueId() {
        return uuid;
    }
}
