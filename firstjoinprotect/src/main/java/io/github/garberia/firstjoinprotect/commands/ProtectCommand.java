package io.github.garberia.firstjoinprotect.commands;

import io.github.garberia.firstjoinprotect.FirstJoinProtect;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles "enable <time>", "enable <player> <time>" and "disable [player]"; every path returns
 * true, so Bukkit never prints the usage text.
 */
public class ProtectCommand implements CommandExecutor {

    private final FirstJoinProtect plugin;

    public ProtectCommand(FirstJoinProtect plugin){
        this.plugin = plugin;
    }

    /**
     * Execute the "protect" command when entered by a player or the console.
     * @param sender The sender of the command (player or console).
     * @param command The command being executed.
     * @param label The alias of the command used.
     * @param args The arguments provided with the command.
     * @return Always true, since the command handles its own usage messages.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Check if there are no arguments or if the first argument is "enable" with no second argument
        if (args.length == 0 || (args[0].equalsIgnoreCase("enable") && args.length < 2)){
            // This also catches "enable" without a time, so the branches below can read args[1]
            // safely.
            sender.sendMessage(plugin.getMessage("not-enough-args"));
            return true;
        }

        // Handle the "enable" command
        if (args[0].equalsIgnoreCase("enable")){
            // Check if the sender has permission to enable protection
            if (!sender.hasPermission("protect.enable")){
                // The base permission is required even when targeting someone else, which also
                // needs protect.enable.others.
                sender.sendMessage(plugin.getMessage("no-permission"));
                return true;
            }

            // If more than two arguments are provided
            if (args.length > 2 ){
                // Check if the sender has permission to enable protection for others
                if (!sender.hasPermission("protect.enable.others")){
                    sender.sendMessage(plugin.getMessage("no-permission"));
                    return true;
                }
                // Find the player to be affected by the command
                Player player = plugin.getServer().getPlayer(args[1]);
                // getPlayer only finds online players, so an offline name gets player-not-found.
                if (player == null){
                    sender.sendMessage(plugin.getMessage("player-not-found"));
                    return true;
                }
                // Try to parse the time argument as an integer
                int time;
                try {
                    // The parsed value goes to addPlayer unchanged; "30" gives 30 countdown runs.
                    time = Integer.parseInt(args[2]);
                } catch (NumberFormatException e) {
                    // Notify the sender that the time argument is not a number and exit the method
                    sender.sendMessage(plugin.getMessage("not-a-number"));
                    return true;
                }
                // Add protection to the player with the specified time
                plugin.addPlayer(player.getUniqueId(), time);

                // Notify the player and the sender about the protection being enabled
                player.sendMessage(plugin.getMessage("enabled"));
                // The name is echoed as typed, not as the matched player's name.
                sender.sendMessage(plugin.getMessage("enabled-other").replace("NAME", args[1]));
            }else {
                // Handle the "enable" command for the sender themselves
                int time;
                try {
                    // The number is parsed before the console check, so the console sees
                    // not-a-number for bad input before not-a-player.
                    time = Integer.parseInt(args[1]);
                } catch (NumberFormatException e) {
                // Notify the sender that the time argument is not a number and exit the method
                    sender.sendMessage(plugin.getMessage("not-a-number"));
                    return true;
                }
                // Check if the sender is a player
                if (!(sender instanceof Player)){
                    // Notify that the sender is not a player and exit the method
                    sender.sendMessage(plugin.getMessage("not-a-player"));
                    return true;
                }
                // Add protection to the sender with the specified time
                plugin.addPlayer(((Player) sender).getUniqueId(), time);
                // Notify the sender about the protection being enabled
                sender.sendMessage(plugin.getMessage("enabled"));
            }
        } else if (args[0].equalsIgnoreCase("disable")){
            // Handle the "disable" command
            // If additional arguments are provided
            if (args.length > 1){
                // Check if the sender has permission to disable protection for others
                if (!sender.hasPermission("protect.disable")){
                    // Disabling someone else needs protect.disable; disabling yourself needs no
                    // permission.
                    sender.sendMessage(plugin.getMessage("no-permission"));
                    return true;
                }

                // Find the player to be affected by the command
                Player player = plugin.getServer().getPlayer(args[1]);
                // A found player is set to 0 rather than removed; the next countdown run sends
                // "disabled" and clears the saved entry.
                if (player == null){
                    sender.sendMessage(plugin.getMessage("player-not-found"));
                    return true;
                }
                // Remove protection from the player
                plugin.addPlayer(player.getUniqueId(), 0);
                // Notify the sender about the protection being disabled for the specified player
                sender.sendMessage(plugin.getMessage("disabled-other").replace("NAME", player.getName()));
            } else {
                // Check if the sender is a player
                if (!(sender instanceof Player)){
                    sender.sendMessage(plugin.getMessage("not-a-player"));
                    return true;
                }
                // Remove protection from the sender
                plugin.addPlayer(((Player) sender).getUniqueId(), 0);
            }
        } else {
            // Notify about the not enough arguments for a valid command and exit the method
            sender.sendMessage(plugin.getMessage("not-enough-args"));
        }

        // The command is always handled
        return true;
    }
}
