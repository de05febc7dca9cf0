// Bukkit API stand-in.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

public abstract class JavaPlugin implements Plugin {
    private File dataFolder;
    private FileConfiguration config;

    public void onEnable() {
    }

    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        return false;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    // Enabled along with its folder.
    public boolean isEnabled() {
        return dataFolder != null;
    }

    public PluginCommand getCommand(String name) {
        return Bukkit.getPluginCommand(name);
    }

    public void saveDefaultConfig() {
        dataFolder.mkdirs();
        try {
            // A missing /config.yml resource makes this throw NullPointerException, whereas Bukkit
            // throws IllegalArgumentException.
            Files.copy(getClass().getResourceAsStream("/config.yml"), new File(dataFolder, "config.yml").toPath());
        } catch (IOException e) {
            // An existing config.yml is kept.
        }
    }

    // Read once, as Bukkit keeps it.
    public FileConfiguration getConfig() {
        // Unlike Bukkit, no defaults from the bundled config.yml are attached to the loaded
        // configuration.
        if (config == null)
            config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        return config;
    }

    public final void enable(File dataFolder) {
        this.dataFolder = dataFolder;
        onEnable();
    }
}
