/*
 * Immutable waypoint record whose package-visible final fields are set once by the constructor,
 * with no checks on null or range.
 */
package org.example.wayPoint;

/** A saved waypoint: its name, the world's name and the block position. */
public final class WayWorld {

    final String name;
    final String world;
    final int x;
    final int y;
    final int z;

    public WayWorld(String name, String world, int x, int y, int z) {
        this.name = name;
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
