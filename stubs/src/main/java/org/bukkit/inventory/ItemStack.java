// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.inventory;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this.type = type;
    }

    public Material getType() {
        return type;
    }

    public ItemMeta getItemMeta() {
        // Hands out the stored meta, not a copy as Bukkit does.
        if (meta == null) meta = Bukkit.getItemFactory().getItemMeta(type);
        return meta;
    }

    public boolean setItemMeta(ItemMeta meta) {
        this.meta = meta;
        return true;
    }

    @Override
    public String toString() {
        return type + getItemMeta().toString();
    }
}
