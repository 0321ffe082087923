// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.configuration.file.FileConfiguration;

public abstract class JavaPlugin {

    private Server server;
    private File dataFolder;
    private Logger logger;
    private FileConfiguration config;

    /** Called by the server before onEnable, with the name from plugin.yml. */
    public void init(Server server, String name, File dataFolder) {
        this.server = server;
        this.dataFolder = dataFolder;
        // A plain Logger, not a PluginLogger that prefixes the plugin name as in Bukkit.
        this.logger = Logger.getLogger(name);
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public Logger getLogger() {
        return logger;
    }

    public Command getCommand(String name) {
        return server.getCommand(name);
    }

    /** Copies the config.yml that the plugin bundles into its data folder, unless one is there. */
    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if (file.exists()) return;
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("config.yml")) {
            if (in == null) throw new IllegalArgumentException("The plugin bundles no config.yml");
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public FileConfiguration getConfig() {
        // Reads only the file, without setting the bundled config.yml as defaults as Bukkit does.
        if (config == null) config = new FileConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    public void saveConfig() {
        getConfig().save();
    }
}
