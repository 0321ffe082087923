// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.PlayerInventory;

public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final PlayerInventory inventory = new PlayerInventory();
    private Location location;

    public Player(String name, UUID uniqueId, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.location = location;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public String getName() {
        return name;
    }

    public Location getLocation() {
        return location;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public boolean teleport(Location location) {
        // Always succeeds and fires no teleport event, unlike Bukkit.
        this.location = location;
        return true;
    }

    /** The client is shown the inventory as it is: nothing to send on this server. */
    public void updateInventory() {
    }

    @Override
    public void sendMessage(String message) {
        Bukkit.getServer().out.println("[" + name + "] " + message);
    }
}
