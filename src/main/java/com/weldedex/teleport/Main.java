/*
 * Handles player-to-player teleport requests through three commands: tpask sends a request, and
 * the target answers with tpaccept or tpreject. Two concurrent maps hold the state. teleportPath
 * maps each target to the one requester waiting on them. latestTeleport maps each requester to the
 * millisecond time when their cooldown ends. tpask fills both maps and schedules two delayed
 * tasks, one to expire the pending request and one to drop the cooldown entry; tpaccept and
 * tpreject read and remove the target's entry.
 */
package com.weldedex.teleport;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.bstats.bukkit.Metrics;
import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements TabCompleter {
    /**
     * Requester name to the epoch time in milliseconds before which that player may not send
     * another tpask.
     */
    Map<String, Long> latestTeleport = new ConcurrentHashMap<>();
    /**
     * Keyed by the target's name, so a target holds at most one pending request; a newer request
     * from anyone replaces the previous requester.
     */
    Map<String, String> teleportPath = new ConcurrentHashMap<>();

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] arguments) {
        // The console and other non-player senders are refused, because every command needs a
        // player's name and the accept path needs a location.
        if (!(sender instanceof Player)) {
            sender.sendMessage(getConfig().getString("environment-message", "This command can only be fired from the game."));
            return true;
        }

        Player player = (Player) sender;
        String playerName = player.getName();

        switch (command.getName().toLowerCase()) {
            case "tpask": {
                if (arguments.length == 0) {
                    player.sendMessage(getConfig().getString("no-arguments", "You have not entered the player."));
                    return true;
                }
                if (arguments.length > 1) {
                    player.sendMessage(getConfig().getString("maximum-arguments", "Enter a maximum of 1 player."));
                    return true;
                }
                // Compared without case before the lookup, so asking yourself under different
                // capitalisation is also refused.
                if (playerName.equalsIgnoreCase(arguments[0])) {
                    player.sendMessage(getConfig().getString("schrodinger-argument", "You cannot send a request to yourself."));
                    return true;
                }

                String thirdPartyPlayerName = arguments[0];
                Player thirdPartyPlayer = Bukkit.getPlayer(thirdPartyPlayerName);

                if (thirdPartyPlayer == null) {
                    player.sendMessage(String.format(getConfig().getString("offline-player-argument", "%s is offline."), thirdPartyPlayerName));
                    return true;
                }
                // With cooldown 60, a request at time t stores t + 60000, and any further tpask
                // before that time is refused here.
                if (latestTeleport.containsKey(playerName) && latestTeleport.get(playerName) > System.currentTimeMillis()) {
                    player.sendMessage(getConfig().getString("cooldown-argument", "Wait 60 s before sending another request."));
                    return true;
                }

                // The target's exact server name is the key, so the name typed in any case still
                // matches when the target later runs tpaccept.
                teleportPath.put(thirdPartyPlayer.getName(), playerName);
                thirdPartyPlayer.sendMessage(String.format(getConfig().getString("received-request", "You have received a teleport request from %s."), playerName));
                player.sendMessage(String.format(getConfig().getString("sent-request", "Teleport request sent to %s."), thirdPartyPlayerName));
                // Cooldown is configured in seconds and converted to milliseconds. The expiry task
                // below waits rate-limit seconds times 20 ticks, for example 600 gives 12000
                // ticks.
                latestTeleport.put(playerName, System.currentTimeMillis() + getConfig().getLong("cooldown", 60) * 1000);

                // Task that, upon expiration of the request, removes the player to whom the teleport request was sent
                // from the request map.
                Bukkit.getScheduler().runTaskLater(this, () -> {
                    // Does nothing if the target already accepted or rejected, since both remove
                    // the entry, or if another player's newer request replaced it.
                    if (teleportPath.remove(thirdPartyPlayer.getName(), playerName)) {
                        if (thirdPartyPlayer != null)
                            thirdPartyPlayer.sendMessage(String.format(getConfig().getString("expired-request", "Request from %s has expired."), playerName));
                        if (player != null)
                            player.sendMessage(getConfig().getString("own-expired-request", "Your request has expired."));
                    }
                }, getConfig().getLong("rate-limit", 600) * 20L);

                // Task that, upon expiration of the latest user teleport, removes the player from 'latestTeleport'
                // so that he can start another request.
                Bukkit.getScheduler().runTaskLater(this, () -> {
                    // This removal only clears the map entry; the time check in tpask already
                    // admits a new request once the stored time has passed.
                    if (latestTeleport.containsKey(playerName))
                        latestTeleport.remove(playerName);
                }, getConfig().getLong("cooldown", 1200) * 20L);
                return true;
            }
            case "tpreject": {
                if (arguments.length != 0) {
                    player.sendMessage(getConfig().getString("not-allowed-arguments", "Specifies only the command."));
                    return true;
                }
                if (!teleportPath.containsKey(playerName)) {
                    player.sendMessage(getConfig().getString("no-request", "You have no request."));
                    return true;
                }

                // The requester is looked up by stored name at answer time, so a requester who
                // left in the meantime resolves to null.
                Player requester = Bukkit.getPlayer(teleportPath.get(playerName));
                if (requester == null) {
                    // The stale entry is removed even when the requester cannot be told, so the
                    // target is not left holding a dead request.
                    teleportPath.remove(playerName);
                    player.sendMessage(getConfig().getString("own-rejected-request", "Request rejected."));
                    return true;
                }

                requester.sendMessage(String.format(getConfig().getString("rejected-request", "Your request has been rejected by %s."), playerName));
                player.sendMessage(getConfig().getString("own-rejected-request", "Request rejected."));
                teleportPath.remove(playerName);
                return true;
            }
            case "tpaccept": {
                if (arguments.length != 0) {
                    player.sendMessage(getConfig().getString("not-allowed-arguments", "Specifies only the command."));
                    return true;
                }
                if (!teleportPath.containsKey(playerName)) {
                    player.sendMessage(getConfig().getString("no-request", "You have no request."));
                    return true;
                }

                // The same name lookup as in tpreject applies, but an offline requester gets its
                // own message here.
                Player requester = Bukkit.getPlayer(teleportPath.get(playerName));
                if (requester == null) {
                    teleportPath.remove(playerName);
                    player.sendMessage(getConfig().getString("offline-rejected-request", "Request rejected due to player disconnection."));
                    return true;
                }

                // The requester moves to where the target stands when accepting, not where the
                // target stood when the request was sent.
                requester.teleport(player.getLocation());
                requester.sendMessage(getConfig().getString("teleported", "Teleported to destination."));
                player.sendMessage(getConfig().getString("accepted-request", "Request accepted."));
                // Removing the entry after the teleport makes a repeated tpaccept answer with the
                // no-request message.
                teleportPath.remove(playerName);
                return true;
            }
        }
        // Unmatched command names still return true, which stops Bukkit from printing the usage
        // text.
        return true;
    }

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if no file exists yet, so messages and timings edited
        // by server owners are kept.
        saveDefaultConfig();
        getConfig();

        // Metrics
        int PLUGIN_ID = 21419;
        // Registers bStats metrics for this plugin under its numeric plugin id.
        Metrics metrics = new Metrics(this, PLUGIN_ID);

        // getCommand returns null for a command not declared in plugin.yml, so all three commands
        // must be declared there.
        getCommand("tpask").setTabCompleter(this);
        getCommand("tpreject").setTabCompleter(this);
        getCommand("tpaccept").setTabCompleter(this);
    }

    /**
     * An empty list shows no suggestions, while null lets Bukkit fall back to its default
     * completion of online player names.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String label, String[] arguments) {

        // No suggestions beyond the first tpask argument, and none for tpreject and tpaccept
        if (command.getName().equalsIgnoreCase("tpask") && arguments.length > 1 ||
                command.getName().equalsIgnoreCase("tpreject") || command.getName().equalsIgnoreCase("tpaccept")  )
            return new ArrayList<>();

        // Reached for the first tpask argument, so the default online-player-name completion
        // applies there.
        return null;
    }
}
