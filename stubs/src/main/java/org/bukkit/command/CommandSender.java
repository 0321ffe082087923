// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
