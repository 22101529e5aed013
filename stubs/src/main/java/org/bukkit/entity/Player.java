package org.bukkit.entity;

import java.io.PrintStream;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;

/**
 * Stand-in for Bukkit's Player: an online player of the stand-in server; what the player is shown
 * prints as "[NAME] text".
 */
public class Player extends Entity implements CommandSender {

    private final String name;
    private final boolean playedBefore;
    private final Set<String> permissions;
    private final PrintStream out;

    /**
     * @param permissions the nodes this player holds, "*" for all of them.
     */
    public Player(UUID uuid, String name, boolean playedBefore, Set<String> permissions, PrintStream out) {
        super(uuid);
        this.name = name;
        this.playedBefore = playedBefore;
        this.permissions = permissions;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public boolean hasPermission(String node) {
        return permissions.contains("*") || permissions.contains(node);
    }

    @Override
    public void sendMessage(String message) {
        show("", message);
    }

    /**
     * Prints text on a part of this player's screen, e.g. " action bar"; "" is the chat.
     */
    public void show(String part, String text) {
        out.println("[" + name + part + "] " + text);
    }
}
