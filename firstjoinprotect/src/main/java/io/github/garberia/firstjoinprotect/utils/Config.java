package io.github.garberia.firstjoinprotect.utils;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * A YAML file in a plug-in's folder, such as users.yml: read when it exists, written back by save().
 */
public class Config extends YamlConfiguration {

    private final File file;

    /**
     * @param plugin The plug-in that owns the file.
     */
    public Config(File folder, String name, JavaPlugin plugin) {
        this.file = new File(folder, name);
        if (!file.exists()) return;
        try {
            load(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Write the configuration back to its file.
     */
    public void save() {
        try {
            save(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
