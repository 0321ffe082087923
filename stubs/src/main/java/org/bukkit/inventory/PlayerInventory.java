// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.Iterator;

public class PlayerInventory implements Iterable<ItemStack> {

    private final ItemStack[] slots = new ItemStack[36];

    public void addItem(ItemStack item) {
        // When the inventory is full, the item is lost silently; Bukkit returns the leftovers.
        for (int i = 0; i < slots.length; i++) {
            if (slots[i] == null) {
                slots[i] = item;
                return;
            }
        }
    }

    /** The player always holds the first slot. */
    public ItemStack getItemInMainHand() {
        return slots[0];
    }

    @Override
    public Iterator<ItemStack> iterator() {
        return Arrays.asList(slots).iterator();
    }
}
