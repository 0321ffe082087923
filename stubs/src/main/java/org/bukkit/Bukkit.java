// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit;

public final class Bukkit {

    static Server server;

    public static Server getServer() {
        return server;
    }

    public static World getWorld(String name) {
        return server.getWorld(name);
    }

    /**
     * Returns the Server, not an ItemFactory as in Bukkit.
     */
    public static Server getItemFactory() {
        return server;
    }

    public static Server getScheduler() {
        return server;
    }
}
