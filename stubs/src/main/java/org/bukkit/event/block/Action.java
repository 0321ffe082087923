// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.event.block;

public enum Action {
    /**
     * Only two of Bukkit's actions.
     */
    RIGHT_CLICK_AIR, RIGHT_CLICK_BLOCK
}
