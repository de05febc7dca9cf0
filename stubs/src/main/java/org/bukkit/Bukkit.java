// Bukkit API and server stand-in.
package org.bukkit;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class Bukkit {
    public static final List<String> out = new ArrayList<>();
    private static final Map<String, Player> players = new HashMap<>();
    private static final Map<String, PluginCommand> commands = new HashMap<>();
    private static final Map<Long, List<Runnable>> tasks = new HashMap<>();
    private static long tick;

    public static Player getPlayer(String name) {
        // Takes only an exact name, ignoring case; Bukkit's getPlayer also accepts a name prefix.
        return players.get(name.toLowerCase());
    }

    public static PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    public static BukkitScheduler getScheduler() {
        return (plugin, task, delay) -> {
            // A delay of zero or less lands on the current tick, which wait never runs; Bukkit
            // runs such a task on the next tick.
            tasks.computeIfAbsent(tick + delay, due -> new ArrayList<>()).add(task);
            return new BukkitTask() {
            };
        };
    }

    public static void main(String[] args) throws Exception {
        for (String arg : args)
            load(new File(arg));
        for (Scanner in = new Scanner(System.in); in.hasNextLine();)
            try {
                run(in.nextLine());
            } catch (RuntimeException e) {
                print(e.toString());
            }
    }

    // A jar or class folder, with the data folder beside it.
    public static void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {file.toURI().toURL()}, Bukkit.class.getClassLoader());
        Map<?, ?> description = new Yaml().load(loader.findResource("plugin.yml").openStream());
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        for (Object name : ((Map<?, ?>) description.get("commands")).keySet())
            commands.put((String) name, new PluginCommand((String) name, plugin));
        plugin.enable(new File(file.getAbsoluteFile().getParent(), (String) description.get("name")));
    }

    public static void reset() {
        out.clear();
        players.clear();
        tasks.clear();
    }

    public static void run(String line) {
        String[] words = line.split(" ");
        Player player = getPlayer(words[0]);
        if (words[0].equals("join")) {
            players.put(words[1].toLowerCase(), join(words[1],
                    new Location(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]))));
        } else if (words[0].equals("quit")) {
            players.remove(words[1].toLowerCase());
        } else if (words[0].equals("wait")) {
            for (long end = tick + Long.parseLong(words[1]) * 20; tick < end;)
                tasks.getOrDefault(++tick, List.of()).forEach(Runnable::run);
        } else {
            // A player's command or tab, or a console command.
            CommandSender sender = player != null ? player : Bukkit::print;
            boolean tab = line.contains(" tab /");
            words = line.substring(line.indexOf('/') + 1).split(" ", tab ? -1 : 0);
            PluginCommand command = commands.get(words[0].toLowerCase());
            String[] arguments = Arrays.copyOfRange(words, 1, words.length);
            if (!tab) {
                command.execute(sender, words[0], arguments);
                return;
            }
            // Bukkit's default: player names.
            List<String> offered = command.tabComplete(sender, words[0], arguments);
            String last = words[words.length - 1].toLowerCase();
            print("" + (offered != null ? offered : players.values().stream().map(Player::getName)
                    .filter(name -> name.toLowerCase().startsWith(last)).sorted().toList()));
        }
    }

    private static void print(String line) {
        out.add(line);
        System.out.println(line);
    }

    private static Player join(String name, Location start) {
        return new Player() {
            private Location location = start;

            public String getName() {
                return name;
            }

            public Location getLocation() {
                return location;
            }

            public boolean teleport(Location to) {
                location = to;
                print(name + " teleported to " + to);
                return true;
            }

            public void sendMessage(String message) {
                print("[" + name + "] " + message);
            }
        };
    }
}
