/*
 * Integration tests that start StandInProxy as a separate JVM on a temporary plugins folder
 * holding the packed plug-in jar, feed it lines on standard input and compare what it prints.
 * Every test goes through start(), and most go through finish() as well. start() copies the jar
 * named by the plugin.jar system property and launches the proxy with a player limit of 37.
 * finish() writes the input, closes stdin, reads all output and requires exit code 0. A config
 * written with writeConfig() before start() is what the plug-in loads.
 */
package de.calbera.messageoftheday;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the packed plug-in through the stand-in proxy in stubs/, as a proxy would.
 */
class MessageOfTheDayIT {

    /**
     * PREFIX heads the help, usage, refusal and reload replies; HELP is the two-line reply to
     * "motd help", each line ending in a newline as println emits it.
     */
    private static final String PREFIX = "§8[§e§lMotd§8] ";
    private static final String HELP = PREFIX + "§8/§7motd help §8- §7Shows you this help message\n"
            + PREFIX + "§8/§7motd reload §8- §7Reloads the Plugin \n";
    private static final String USAGE = PREFIX + "§cPlease use §8/§cmotd help\n";

    /**
     * JUnit gives each test a fresh directory, so configs written by one test never reach another.
     */
    @TempDir
    File plugins;

    @Test
    void firstStartCopiesTheDefaultAndAnExistingConfigIsKept() throws Exception {
        // With empty input the proxy only loads and enables the plug-in, which creates the config,
        // then exits.
        run("");
        assertEquals(Files.readString(Paths.get("src/main/resources/config.yml")), Files.readString(config()));

        String kept = "MessageOfTheDay:\n  1:\n    LineOne: '&aKept'\n    LineTwo: '&7two'\n";
        writeConfig(kept);
        // A ping prints LineOne, a newline, then LineTwo, with "&" codes turned into "§" codes and
        // §f in front of LineOne.
        assertEquals("§f§aKept\n§7two\n", run("ping\n"));
        assertEquals(kept, Files.readString(config()));
    }

    @Test
    void pingShowsAConfiguredEntryWithColoursAndPlayers() throws Exception {
        writeConfig("MessageOfTheDay:\n  1:\n    LineOne: '&aOnline %online%'\n    LineTwo: '&7Max %max%'\n"
                + "  2:\n    LineOne: '&bSecond'\n    LineTwo: '&e%online%/%max%'\n");
        // Twenty pings compared as a set accept the entries in any order or count; %online%
        // becomes 2 for the two joined players and %max% becomes the limit 37.
        String out = run("join Alice\njoin Bob\n" + "ping\n".repeat(20));
        assertEquals(Set.of("§f§aOnline 2", "§7Max 37", "§f§bSecond", "§e2/37"), lines(out));
    }

    @Test
    void helpUnderTheCommandAndItsAlias() throws Exception {
        // "HELP" shows that the argument is matched regardless of case, and messageoftheday works
        // as an alias.
        assertEquals(HELP + HELP, run("motd help\nmessageoftheday HELP\n"));
    }

    @Test
    void reloadReplacesTheEntriesAndStopsAtAGap() throws Exception {
        writeConfig("MessageOfTheDay:\n  1:\n    LineOne: '&aOld'\n    LineTwo: '&7two'\n");
        // The proxy stays running so the config rewritten next is picked up only through "motd
        // reload", not a fresh start.
        Process proxy = start();
        BufferedReader out = new BufferedReader(new InputStreamReader(proxy.getInputStream(), UTF_8));
        proxy.getOutputStream().write("ping\n".getBytes(UTF_8));
        proxy.getOutputStream().flush();
        assertEquals("§f§aOld", out.readLine());
        // Skips the ping's second line so the stream stands at the start of the reload output.
        out.readLine();

        writeConfig("MessageOfTheDay:\n  1:\n    LineOne: '&aNew'\n    LineTwo: '&7two'\n"
                + "  3:\n    LineOne: '&cAfter the gap'\n    LineTwo: '&7two'\n");
        String rest = finish(proxy, "motd reload\n" + "ping\n".repeat(20));
        // Entry 3 never appears because entry 2 is missing.
        assertEquals(Set.of(PREFIX + "§aSuccessfully reloaded the Plugin", "§f§aNew", "§7two"), lines(rest));
    }

    @Test
    void refusalsWithoutPermissionOrWithWrongArguments() throws Exception {
        // Alice lacks motd.command and is refused, Bob holds it and gets help, and each of the
        // three console lines gets the usage reply.
        String out = run("join Alice\njoin Bob motd.command\nas Alice motd help\nas Bob motd help\n"
                + "motd\nmotd help me\nmotd list\n");
        assertEquals(PREFIX + "§cYou don't have the permission to use this command\n" + HELP + USAGE + USAGE + USAGE, out);
    }

    private Path config() {
        return plugins.toPath().resolve("MessageOfTheDay/config.yml");
    }

    private void writeConfig(String yaml) throws IOException {
        Files.createDirectories(config().getParent());
        Files.writeString(config(), yaml);
    }

    // Starts the stand-in proxy, with a player limit of 37, on a plugins folder holding the packed jar.
    private Process start() throws IOException {
        Files.copy(Paths.get(System.getProperty("plugin.jar")), plugins.toPath().resolve("MessageOfTheDay.jar"),
                StandardCopyOption.REPLACE_EXISTING);
        // Runs the test's own JVM and classpath, which must hold StandInProxy; stderr is inherited
        // so only plug-in replies reach the stream read.
        return new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                "StandInProxy", plugins.getPath(), "37").redirectError(ProcessBuilder.Redirect.INHERIT).start();
    }

    private String run(String input) throws Exception {
        return finish(start(), input);
    }

    // Feeds the proxy the rest of its input, ends it and returns what the proxy printed.
    private static String finish(Process proxy, String input) throws Exception {
        // Closing stdin ends the proxy's read loop, so it exits and readAllBytes can return.
        try (OutputStream in = proxy.getOutputStream()) {
            in.write(input.getBytes(UTF_8));
        }
        String out = new String(proxy.getInputStream().readAllBytes(), UTF_8);
        // A non-zero exit, such as from an exception thrown in the proxy, fails the test.
        assertEquals(0, proxy.waitFor());
        return out;
    }

    private static Set<String> lines(String out) {
        return new HashSet<>(out.lines().toList());
    }
}
