// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit;

public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
