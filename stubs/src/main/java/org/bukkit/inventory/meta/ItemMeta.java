// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {

    private String displayName;
    private List<String> lore;
    private Integer customModelData;

    public boolean hasDisplayName() {
        return displayName != null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    public void setCustomModelData(Integer customModelData) {
        this.customModelData = customModelData;
    }

    @Override
    public String toString() {
        // Prints only name and lore, not the custom model data that Bukkit's would include.
        return (displayName == null ? "" : " " + displayName) + (lore == null ? "" : " " + lore);
    }
}
