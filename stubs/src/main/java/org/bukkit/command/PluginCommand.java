package org.bukkit.command;

/**
 * Stand-in for Bukkit's PluginCommand: a command that a plugin.yml declares, handed to its
 * executor when typed.
 */
public class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        return executor.onCommand(sender, this, label, args);
    }
}
