package org.bukkit.command;

/**
 * Stand-in for Bukkit's Command: the command that was typed.
 */
public class Command {
}
