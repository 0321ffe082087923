// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
