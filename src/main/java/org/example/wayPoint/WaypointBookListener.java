/*
 * Event listener that holds a reference to the WayPoint plugin given to its constructor for as
 * long as it lives.
 */
package org.example.wayPoint;

import org.bukkit.event.Listener;

/** The plugin's second listener, registered on enable. */
public final class WaypointBookListener implements Listener {

    private final WayPoint plugin;

    public WaypointBookListener(WayPoint plugin) {
        this.plugin = plugin;
    }
}
