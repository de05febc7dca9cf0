// Bukkit API stand-in.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin owner;
    private TabCompleter completer;

    public PluginCommand(String name, JavaPlugin owner) {
        super(name);
        this.owner = owner;
    }

    public void setTabCompleter(TabCompleter completer) {
        this.completer = completer;
    }

    public boolean execute(CommandSender sender, String label, String[] arguments) {
        return owner.onCommand(sender, this, label, arguments);
    }

    public List<String> tabComplete(CommandSender sender, String label, String[] arguments) {
        // With no completer set this throws, unlike Bukkit, which falls back to defaults.
        return completer.onTabComplete(sender, this, label, arguments);
    }
}
