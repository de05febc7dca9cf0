package com.weldedex.teleport;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.bukkit.Bukkit;
import org.junit.Before;
import org.junit.Test;

// Main, as the stand-in server loads it.
public class MainTest {
    /**
     * load puts the data folder beside target/classes under the plugin.yml name, so this path
     * holds only if that name is Teleport.
     */
    private static final File CONFIG = new File("target/Teleport/config.yml");

    // A new server with three players.
    @Before
    public void start() throws Exception {
        Bukkit.reset();
        CONFIG.delete();
        Bukkit.load(new File("target/classes"));
        run("join Alice 1 64 2\njoin Bob 10 70 -5\njoin Carol 0 0 0");
    }

    // Runs the lines and checks the last ones printed.
    private static void run(String lines, String... last) {
        for (String line : lines.split("\n"))
            Bukkit.run(line);
        List<String> out = Bukkit.out;
        // Compares the tail of the output, e.g. three expected lines against the last three
        // printed; with none expected it compares two empty lists.
        assertEquals(List.of(last), out.subList(out.size() - last.length, out.size()));
    }

    @Test
    public void acceptMovesTheRequesterOnce() {
        // Lowercase bob still finds Bob, since names are looked up ignoring case; wait counts
        // seconds, so 600 is 12000 ticks.
        run("Alice /tpask bob\nBob /tpaccept\nwait 600", "Alice teleported to Location[x=10.0, y=70.0, z=-5.0]",
                "[Alice] Teleported to destination.", "[Bob] Request accepted.");
    }

    @Test
    public void rejectConsumesTheRequest() {
        run("Alice /tpask Bob\nBob /tpreject\nBob /tpaccept", "[Alice] Your request has been rejected by Bob.",
                "[Bob] Request rejected.", "[Bob] You have no request.");
    }

    @Test
    public void cooldownEndsAndRequestExpires() {
        // Sent at 0 s, the 60 s cooldown still refuses at 59 s.
        run("Alice /tpask Bob\nwait 59\nAlice /tpask Carol", "[Alice] Wait 60 s before sending another request.");
        run("wait 1\nAlice /tpask Carol\nCarol /tpask Bob\nwait 599", "[Carol] Teleport request sent to Bob.");
        // Carol's request, sent at 60 s, expires at 660 s, one second after the 599 s wait.
        run("wait 1", "[Bob] Request from Carol has expired.", "[Carol] Your request has expired.");
    }

    @Test
    public void tabOffersNamesForTheTpaskTargetOnly() {
        // Bob C gives an empty list rather than the default names, which would offer Carol, so the
        // plugin's own completer answered.
        run("Alice tab /tpask B\nAlice tab /tpask Bob C\nAlice tab /tpaccept B", "[Bob]", "[]", "[]");
    }

    @Test
    public void consoleIsRefused() {
        run("tpask Bob", "This command can only be fired from the game.");
    }

    @Test
    public void editedConfigIsKeptAndUsed() throws Exception {
        String edited = "rate-limit: 10\nsent-request: Sent to %s!\n";
        Files.writeString(CONFIG.toPath(), edited);
        Bukkit.load(new File("target/classes"));
        run("Alice /tpask Bob", "[Alice] Sent to Bob!");
        run("wait 10", "[Alice] Your request has expired.");
        assertEquals(edited, Files.readString(CONFIG.toPath()));
    }

    @Test
    public void refusals() {
        run("Alice /tpask\nAlice /tpask Bob Carol\nAlice /tpask alice\nAlice /tpask Zed\nBob /tpaccept now\nBob /tpreject",
                "[Alice] You have not entered the player.", "[Alice] Enter a maximum of 1 player.",
                "[Alice] You cannot send a request to yourself.", "[Alice] Zed is offline.",
                "[Bob] Specifies only the command.", "[Bob] You have no request.");
        // No refusal started a cooldown; then requesters leave.
        run("Alice /tpask Bob\nquit Alice\nBob /tpaccept", "[Bob] Request rejected due to player disconnection.");
        run("Carol /tpask Bob\nquit Carol\nBob /tpreject", "[Bob] Request rejected.");
    }
}
