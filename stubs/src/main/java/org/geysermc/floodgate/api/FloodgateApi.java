// Stand-in for Floodgate's API, written for this project.
package org.geysermc.floodgate.api;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.geysermc.cumulus.form.SimpleForm;

public final class FloodgateApi {

    private static final FloodgateApi INSTANCE = new FloodgateApi();

    public static FloodgateApi getInstance() {
        return INSTANCE;
    }

    /** Bedrock players get UUIDs whose upper 64 bits are zero. */
    public boolean isFloodgatePlayer(UUID uuid) {
        // Checks only the bits; Floodgate looks up a connected Bedrock player.
        return uuid.getMostSignificantBits() == 0;
    }

    public boolean sendForm(UUID uuid, SimpleForm form) {
        Bukkit.getServer().showForm(uuid, form);
        return true;
    }
}
