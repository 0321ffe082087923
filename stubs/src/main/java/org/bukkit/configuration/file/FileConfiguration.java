// Stand-in for the Minecraft server API (Bukkit), written for this project.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.Yaml;

/** The top-level keys of a YAML file, read when created and written by save. */
public class FileConfiguration {

    private final File file;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public FileConfiguration(File file) {
        this.file = file;
        if (!file.exists()) return;
        try {
            Map<String, Object> loaded = new Yaml().load(Files.readString(file.toPath()));
            if (loaded != null) values.putAll(loaded);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Set<String> getKeys(boolean deep) {
        // deep is ignored; Bukkit would also list nested paths when it is true.
        return new LinkedHashSet<>(values.keySet());
    }

    @SuppressWarnings("unchecked")
    public List<Map<?, ?>> getMapList(String path) {
        Object value = values.get(path);
        // Returns the raw list unfiltered; Bukkit keeps only its map elements.
        return value instanceof List ? (List<Map<?, ?>>) value : new ArrayList<>();
    }

    public void set(String path, Object value) {
        if (value == null) values.remove(path); else values.put(path, value);
    }

    public void save() {
        try {
            Files.writeString(file.toPath(), new Yaml().dump(values));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
