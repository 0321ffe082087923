// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit;

public enum Material {
    /**
     * Only two constants, unlike Bukkit's full list.
     */
    WRITTEN_BOOK, RECOVERY_COMPASS
}
