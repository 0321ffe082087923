// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.event;

public interface Listener {
}
