/*
 * Starts the plug-in on a console-driven Server in a temporary folder and checks what the console
 * lines print: join messages, action bars, hit and target outcomes and command replies. The folder
 * is kept across start() calls within a test, so config.yml, users.yml and the list of names that
 * joined before survive a stop and start, which is how restarts and rejoins are tested. Each line
 * played costs one tick and "wait N" costs 20 ticks a second, so the countdown moves mainly
 * through waits.
 */
package io.github.garberia.firstjoinprotect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.garberia.firstjoinprotect.utils.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the plug-in on the stand-in server as its console does. The messages are config.yml's
 * with their '&' codes translated.
 */
class FirstJoinProtectTest {

    /**
     * Colour codes are already translated to '§', as getMessage returns them, so these texts must
     * match config.yml's messages exactly.
     */
    private static final String ENABLED = "§aYou are protected from damage and mobs.";
    private static final String DISABLED = "§cYour protection has ended.";
    private static final String NOT_ENOUGH_ARGS = "§cUsage: /protect enable [player] <seconds> | /protect disable [player]";
    private static final String NO_PERMISSION = "§cYou do not have permission.";
    private static final String NOT_A_NUMBER = "§cThe time must be a whole number of seconds.";
    private static final String NOT_A_PLAYER = "§cOnly a player can do that.";
    private static final String PLAYER_NOT_FOUND = "§cThat player is not online.";

    @TempDir
    File folder;
    /**
     * Collects everything the Server prints; play() resets it, so each result holds only the lines
     * of that call.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private Server server;

    private void start() throws Exception {
        // A new Server reads joined.txt from the folder, so a second start() treats earlier names
        // as players who joined before.
        server = new Server(folder, new PrintStream(output, true, StandardCharsets.UTF_8));
        // Reads plugin.yml from the test class path, then constructs the main class and runs
        // onEnable.
        server.enable(getClass().getClassLoader());
    }

    /** Plays the console lines and returns what they printed. */
    private String play(String... lines) throws Exception {
        output.reset();
        for (String line : lines) server.run(line);
        return output.toString(StandardCharsets.UTF_8);
    }

    private static String bar(String name, int seconds) {
        // For example, bar("Alice", 29) gives "[Alice action bar] §eProtected: 29 seconds left",
        // the form the ActionBar line takes.
        return "[" + name + " action bar] §eProtected: " + seconds + " seconds left";
    }

    private Config users() {
        // Reads users.yml afresh from disk, so it sees only what the plug-in has saved, not its
        // in-memory timers.
        return new Config(new File(folder, "plugins/FirstJoinProtect"), "users.yml", null);
    }

    @Test
    void firstJoinProtectsFromMobs() throws Exception {
        start();
        // Alice has not joined before, so she is protected on join; the zombie's hit and its
        // targeting are then both cancelled.
        assertEquals("[Alice] " + ENABLED + "\nhit cancelled\ntarget cancelled\n",
                play("join Alice", "hit zombie Alice", "target zombie Alice"));
    }

    @Test
    void countdownRunsForTheConfiguredTimeThenEnds() throws Exception {
        start();
        String counted = play("join Alice", "wait 30");
        // The first bar already reads 29, so the count goes down before the bar is sent on the
        // same run.
        assertTrue(counted.contains(bar("Alice", 29)));
        assertTrue(counted.indexOf(bar("Alice", 29)) < counted.indexOf(bar("Alice", 28)));
        assertTrue(counted.contains(bar("Alice", 0)));
        // The bar reaches 0 within these 30 seconds, yet DISABLED comes only one second later,
        // because an entry at 0 still protects until the next countdown run removes it.
        assertFalse(counted.contains(DISABLED));
        assertEquals("[Alice] " + DISABLED + "\nhit went through\n", play("wait 1", "hit zombie Alice"));
    }

    @Test
    void quitSavesTheTimeAndRejoinRestoresIt() throws Exception {
        start();
        // Alice quits mid-countdown, so her seconds are written to users; Bob is disabled and the
        // next run ends him before he quits, which clears his saved entry.
        play("join Alice", "join Bob", "wait 1", "quit Alice", "protect disable Bob", "wait 1", "quit Bob");
        // Rejoining Alice gets ENABLED because her saved count is restored, and she is protected
        // again.
        assertEquals("[Alice] " + ENABLED + "\n[Alice action bar] §eProtected: 28 seconds left\nhit cancelled\n",
                play("join Alice", "wait 1", "hit zombie Alice"));
        String returned = play("join Bob", "wait 1", "hit zombie Bob");
        // Bob has joined before and has no saved entry, so he gets no message, no bar and no
        // protection.
        assertFalse(returned.contains("[Bob"));
        assertTrue(returned.endsWith("hit went through\n"));
        assertTrue(play("wait 29").contains(DISABLED));
        server.stop();
        // After Alice's timer also ends, stop() leaves users.yml with no keys: each expiry set its
        // entry to null and nothing is left in memory to write.
        assertTrue(users().getKeys(false).isEmpty());
    }

    @Test
    void restartKeepsTheTime() throws Exception {
        start();
        play("join Alice", "wait 1");
        // The UUID is derived from the name, so it is the same after the restart and keys the same
        // users.yml entry.
        String uuid = server.getPlayer("Alice").getUniqueId().toString();
        server.stop();
        // One second after joining, onDisable saved 29 for Alice.
        assertEquals(29, users().getInt(uuid));
        start();
        String rejoined = play("join Alice", "wait 1");
        // Alice is not new, so ENABLED here comes from her saved count being restored, and the
        // next second shows 28.
        assertTrue(rejoined.contains("[Alice] " + ENABLED));
        assertTrue(rejoined.endsWith(bar("Alice", 28) + "\n"));
    }

    @Test
    void enableForOneselfAndForAnother() throws Exception {
        start();
        play("op Alice", "join Alice", "join Bob");
        // Alice is op, so she may protect herself and others; "bob" finds Bob because player
        // lookup ignores case, and the reply repeats the name as typed.
        String enabled = play("as Alice protect enable 100", "as Alice protect enable bob 50", "wait 1");
        assertTrue(enabled.startsWith("[Alice] " + ENABLED + "\n[Bob] " + ENABLED + "\n[Alice] §abob is now protected.\n"));
        // Each chosen time has lost one second by the first bar: 100 shows 99 and 50 shows 49.
        assertTrue(enabled.contains(bar("Alice", 99)));
        assertTrue(enabled.contains(bar("Bob", 49)));
    }

    @Test
    void disableForOneselfAndForAnother() throws Exception {
        start();
        play("op Alice", "join Alice", "join Bob");
        // Disabling oneself prints nothing and disabling Bob answers only Alice; neither ends
        // protection at once, so the zombie's hit on Alice is still cancelled.
        assertEquals("[Alice] §cProtection of Bob will end.\nhit cancelled\n",
                play("as Alice protect disable", "as Alice protect disable bob", "hit zombie Alice"));
        String ended = play("wait 1", "hit zombie Bob");
        // The next countdown run sends DISABLED to both.
        assertTrue(ended.contains("[Alice] " + DISABLED) && ended.contains("[Bob] " + DISABLED));
        assertTrue(ended.endsWith("hit went through\n"));
    }

    @Test
    void disableOnHitEndsTheAttackersProtectionOnlyWhenSet() throws Exception {
        start();
        play("join Alice", "join Bob");
        // Alice's hit on protected Bob is cancelled, while her hit on a mob goes through.
        assertEquals("hit cancelled\nhit went through\n", play("hit Alice Bob", "hit Alice zombie"));
        String ended = play("wait 1", "hit zombie Bob");
        // With disable-on-hit true, Alice's protection ends at the next run, while Bob, who hit
        // nothing, stays protected.
        assertTrue(ended.contains("[Alice] " + DISABLED));
        assertTrue(ended.endsWith("hit cancelled\n"));
        server.stop();
        Path config = folder.toPath().resolve("plugins/FirstJoinProtect/config.yml");
        // Edits the saved config.yml between runs; this relies on the default file holding the
        // exact text "disable-on-hit: true".
        Files.writeString(config, Files.readString(config).replace("disable-on-hit: true", "disable-on-hit: false"));
        start();
        play("join Carol");
        // With the setting false, Carol's hit on a mob goes through, but her countdown goes on and
        // she stays protected.
        assertEquals("hit went through\n" + bar("Carol", 29) + "\nhit cancelled\n", play("hit Carol zombie", "wait 1", "hit zombie Carol"));
    }

    @Test
    void commandErrorsAreAnswered() throws Exception {
        start();
        // Alice gets only protect.enable, and Bob and Carol get no permissions; lines without "as"
        // come from the console, which has every permission but is not a player.
        play("perm Alice protect.enable", "join Alice", "join Bob", "join Carol");
        String[][] answers = {
            {"protect", NOT_ENOUGH_ARGS},
            {"protect enable", NOT_ENOUGH_ARGS},
            {"protect on", NOT_ENOUGH_ARGS},
            {"protect enable soon", NOT_A_NUMBER},
            {"protect enable Bob soon", NOT_A_NUMBER},
            {"protect enable 5", NOT_A_PLAYER},
            {"protect disable", NOT_A_PLAYER},
            {"protect enable Dave 5", PLAYER_NOT_FOUND},
            {"protect disable Dave", PLAYER_NOT_FOUND},
            {"as Bob protect enable 5", "[Bob] " + NO_PERMISSION},
            {"as Alice protect enable Bob 5", "[Alice] " + NO_PERMISSION},
            {"as Alice protect disable Bob", "[Alice] " + NO_PERMISSION},
        };
        for (String[] answer : answers) {
            // Each command must print exactly its one reply line; the command text serves as the
            // failure message.
            assertEquals(answer[1] + "\n", play(answer[0]), answer[0]);
        }
    }
}
