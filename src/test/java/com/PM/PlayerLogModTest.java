/*
 * Exercises the mod end to end through ServerConsole, one numbered job per test. startServer wipes
 * the config folder, writes saved settings and builds the console once. Building it loads the mod
 * and posts setup, command registration and server start, so the files the tests read already
 * exist. All console and player output goes into the one shared buffer, cleared before each test.
 * The tests run in @Order and rely on earlier state: job 4 and job 5 depend on the 1 s interval
 * saved here, and job 5 leaves the interval at 45 s.
 */
package com.PM;

import net.minecraft.server.ServerConsole;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The mod's jobs, through the stand-in server console that loads it once, as the host does. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PlayerLogModTest {
    /**
     * Matches a bracketed timestamp and its trailing space: four digits, then two-digit month,
     * day, hour, minute and second, then AM or PM.
     */
    private static final String TIMESTAMP = "\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d [AP]M\\] ";
    /**
     * Wrapped in an autoflushing PrintStream, so lines printed by the console, by players and by
     * the mod's timer all land here at once.
     */
    private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static ServerConsole console;

    @BeforeAll
    static void startServer() throws Exception {
        // Clears files left by an earlier run. Paths sorted in reverse put "config/a/b.txt" before
        // "config/a" and "config", so each folder is empty by the time it is deleted.
        if (new File("config").exists()) {
            try (Stream<Path> files = Files.walk(Path.of("config"))) {
                files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
            }
        }
        // Settings saved by an earlier run, which setup loads (job 7).
        Files.createDirectories(Path.of("config"));
        // The interval is in milliseconds, as job 5 shows by saving 45 seconds as "45000". With
        // 1000, job 4's 2.5 s wait sees at least two sends per player.
        Files.writeString(Path.of("config/config.properties"), "messageInterval=1000\nmessage=Saved message\n");
        // Must run after the settings file is written, since setup reads it while the console is
        // built.
        console = new ServerConsole("TestWorld", new PrintStream(output, true));
    }

    @BeforeEach
    void clearOutput() {
        // Each test's checks on output then see only what was printed since that test began.
        output.reset();
    }

    private static String read(String path) throws IOException {
        return Files.readString(Path.of(path));
    }

    private static Properties savedSettings() throws IOException {
        Properties settings = new Properties();
        // Reads the file again on each call, so a check sees what is on disk, not anything held in
        // memory.
        settings.load(new StringReader(read("config/config.properties")));
        return settings;
    }

    private static long count(String text, String line) {
        // Counts only whole lines equal to line: "[Ann] Saved message!" would not count toward
        // "[Ann] Saved message".
        return text.lines().filter(line::equals).count();
    }

    @Test
    @Order(1)
    void job1SetupCreatesTheFiles() {
        for (String path : List.of("config/playerlog.txt", "config/messages.txt",
                "config/PMServer/playerlog.txt", "config/PMServer/messages.txt")) {
            assertTrue(new File(path).isFile(), path);
        }
    }

    @Test
    @Order(2)
    void job2JoinAndLeaveAreLoggedAndMirrored() throws IOException {
        console.handle("join Steve");
        console.handle("leave Steve");
        String log = read("config/playerlog.txt");
        // matches needs the whole file to fit, so the log must hold exactly these two lines in
        // this order. That only holds because this is the first join after the folder was wiped.
        assertTrue(log.matches(TIMESTAMP + "Steve joined the game\n" + TIMESTAMP + "Steve left the game\n"), log);
        assertEquals(log, read("config/PMServer/playerlog.txt"));
    }

    @Test
    @Order(3)
    void job3ChatIsLoggedAndMirrored() throws IOException {
        console.handle("join Alex");
        console.handle("chat Alex hello there");
        console.handle("leave Alex");
        String messages = read("config/messages.txt");
        // Only the chat line may appear here; Alex's join and leave go to playerlog.txt instead.
        assertTrue(messages.matches(TIMESTAMP + "Alex: hello there\n"), messages);
        assertEquals(messages, read("config/PMServer/messages.txt"));
    }

    @Test
    @Order(4)
    void job4EachOnlinePlayerIsSentTheMessageEveryInterval() throws InterruptedException {
        console.handle("join Ann");
        console.handle("join Bob");
        console.handle("join Cy");
        console.handle("leave Cy");
        // At a 1 s interval, 2.5 s allows two or more sends to Ann and Bob. Cy left before the
        // first one, so Cy gets none; the checks use >= 2 to allow for timing.
        Thread.sleep(2500);
        console.handle("leave Ann");
        console.handle("leave Bob");
        String sent = output.toString();
        assertTrue(count(sent, "[Ann] Saved message") >= 2, sent);
        assertTrue(count(sent, "[Bob] Saved message") >= 2, sent);
        assertEquals(0, count(sent, "[Cy] Saved message"), sent);
    }

    @Test
    @Order(5)
    void job7SettingsAreLoadedAtSetup() throws InterruptedException {
        console.handle("join Dee");
        Thread.sleep(1500); // the 30 s default would send nothing yet
        console.handle("leave Dee");
        assertTrue(output.toString().contains("[Dee] Saved message\n"), output.toString());
    }

    @Test
    @Order(6)
    void job5SetIntervalSavesItRestartsTheTimerAndRefusesOutOfBounds() throws Exception {
        console.handle("pm setinterval 45");
        assertEquals("Message interval set to 45 seconds.\n", output.toString());
        // 45 seconds is saved in milliseconds: 45 × 1000 = 45000.
        assertEquals("45000", savedSettings().getProperty("messageInterval"));
        console.handle("join Eve");
        Thread.sleep(1500); // the old 1 s timer would have sent something by now
        console.handle("leave Eve");
        assertFalse(output.toString().contains("[Eve]"), output.toString());

        for (String refused : List.of("pm setinterval 0", "pm setinterval 601")) {
            output.reset();
            console.handle(refused);
            // A refused value may print an error, but never the confirmation, and the saved 45000
            // must stay.
            assertFalse(output.toString().contains("Message interval"), output.toString());
            assertEquals("45000", savedSettings().getProperty("messageInterval"));
        }
    }

    @Test
    @Order(7)
    void job6SetMessageTakesTheRestOfTheLineAndSavesIt() throws IOException {
        console.handle("pm setmessage Server restarts soon");
        // The message takes the rest of the line, spaces included, not only the next word.
        assertEquals("Message set to: Server restarts soon\n", output.toString());
        assertEquals("Server restarts soon", savedSettings().getProperty("message"));
    }

    @Test
    @Order(8)
    void job8WebServerServesOnlyFilesInsidePMServer() throws IOException {
        for (String file : List.of("index.html", "playerlog.txt")) {
            // The server answers on localhost at the default HTTP port, and each body must match
            // the file's bytes in config/PMServer.
            HttpURLConnection page = (HttpURLConnection) new URL("http://localhost/" + file).openConnection();
            assertEquals(200, page.getResponseCode());
            assertArrayEquals(Files.readAllBytes(Path.of("config/PMServer", file)), page.getInputStream().readAllBytes());
        }
        // A missing file, the bare root and a path that climbs out of PMServer with ".." must all
        // give 404.
        for (String path : List.of("/missing.txt", "/", "/../config.properties")) {
            HttpURLConnection page = (HttpURLConnection) new URL("http://localhost" + path).openConnection();
            assertEquals(404, page.getResponseCode(), path);
        }
    }

    @Test
    @Order(9)
    void job9WorldNameIsWrittenOnceTheServerStarted() throws IOException {
        // The whole file must be exactly this text, with no trailing newline, using the world name
        // that startServer gave the console.
        assertEquals("WorldName=TestWorld", read("config/PMServer/worldname.txt"));
    }
}
