/*
 * Drives the plugin end to end. Each test gets a new Server over a JUnit temporary folder, loads
 * the compiled plugin and types console lines, then checks the captured output or the config.yml
 * that the plugin wrote. start runs before every test and can be called again inside a test; a
 * second call builds a new server over the same folder, which is how a restart is modelled.
 */
package org.example.wayPoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Loads the plugin on the stand-in server in a temporary folder and types console lines. */
class WayPointTest {

    @TempDir
    File dir;
    /**
     * Receives all server output; type resets it first, so each call returns only what its own
     * lines printed.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private Server server;
    private JavaPlugin plugin;

    @BeforeEach
    void start() throws Exception {
        // Autoflush and UTF-8 match how type decodes the buffer, so the § colour codes come back
        // intact.
        server = new Server(dir, new PrintStream(bytes, true, StandardCharsets.UTF_8));
        // Reads plugin.yml from the build output, so the main classes must be compiled first; load
        // also runs onEnable.
        plugin = server.load(new File("target/classes"));
    }

    private String type(String... lines) {
        bytes.reset();
        for (String line : lines) server.line(line);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private String config() throws Exception {
        return Files.readString(new File(dir, "plugins/WaypointBook/config.yml").toPath());
    }

    private static int count(String text, String part) {
        // split treats part as a regular expression, and limit -1 keeps trailing empty pieces, so
        // a match at the very end still counts: "a page: b page:" splits into three pieces, giving
        // 2.
        return text.split(part, -1).length - 1;
    }

    @Test
    void enableLogsCopiesTheConfigAndSetsTheInstance() throws Exception {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        Logger logger = Logger.getLogger("WaypointBook");
        StreamHandler handler = new StreamHandler(log, new SimpleFormatter());
        logger.addHandler(handler);
        // start has already run once through @BeforeEach; this second run enables a fresh plugin
        // while the handler is attached.
        start();
        assertSame(plugin, WayPoint.getInstance());
        // StreamHandler buffers its output, so it must be flushed before the bytes are read.
        handler.flush();
        logger.removeHandler(handler);
        assertTrue(log.toString().contains("WaypointBook v1.2 (Persistent) enabled!"));
        // A leading comment line means the bundled file was copied as is, since a YAML dump writes
        // no comments.
        assertTrue(config().startsWith("#"));
    }

    @Test
    void bookHasAPagePerWaypointAndIsRefreshedNotAdded() {
        assertTrue(type("player Steve", "/wpbook", "inv").contains("No waypoints saved yet!"));
        String out = type("move world 10 70 -3", "/wpbook add home", "/wpbook add base", "/wpbook", "inv");
        // Two /wpbook calls and two adds still leave only one book in the inventory.
        assertEquals(1, count(out, "WRITTEN_BOOK §6§lDora's Diary by Steve"));
        assertEquals(3, count(out, "page:"));
        assertTrue(out.contains("X: §f10 §7Y: §f70 §7Z: §f-3"));
        assertTrue(out.contains("-> /tpwaypoint home") && out.contains("-> /tpwaypoint base"));
    }

    @Test
    void addCutsTheNameTo30CharactersAndSavesAtOnce() throws Exception {
        // The name keeps its first 30 characters: "a name of more than thirty cha" is exactly 30
        // long.
        assertTrue(type("player Steve", "/wpbook add a name of more than thirty characters")
                .contains("§fa name of more than thirty cha §asaved!"));
        assertTrue(config().contains("name: a name of more than thirty cha,"));
    }

    @Test
    void removeAndDeleteTakeEveryMatchInAnyCase() throws Exception {
        assertTrue(type("player Steve", "/wpbook remove home").contains("§fhome §cnot found!"));
        // Both Home and home match HOME, and the reply echoes the name as it was typed.
        assertTrue(type("/wpbook add Home", "/wpbook add home", "/wpbook add base", "/wpbook remove HOME")
                .contains("§fHOME §cdeleted!"));
        String out = type("/wpbook delete home", "/tpwaypoint base");
        assertTrue(out.contains("not found!") && out.contains("Teleported to §fbase"));
        assertFalse(config().toLowerCase().contains("home"));
    }

    @Test
    void clearRemovesEveryWaypointAndSaves() throws Exception {
        String out = type("player Steve", "/wpbook add home", "/wpbook clear", "/tpwaypoint home");
        assertTrue(out.contains("All waypoints cleared!") && out.contains("Waypoint not found!"));
        assertFalse(config().contains("home"));
    }

    @Test
    void unknownSubcommandAndAddWithoutNameShowTheUsage() {
        assertEquals(2, count(type("player Steve", "/wpbook foo", "/wpbook add"), "§cUsage:"));
    }

    @Test
    void teleportGoesToTheBlockCentreOrSaysWhyNot() {
        // The block 10 64 -3 comes back as 10.5 64.2 -2.5, the centre on x and z, and the lookup
        // ignores case even when the player is in another world.
        assertTrue(type("player Steve", "move world 10 64 -3", "/wpbook add home", "move world_nether 0 0 0",
                "/tpwaypoint HOME", "where").contains("world 10.5 64.2 -2.5"));
        // move accepts a world the server lacks, such as gone, so old is saved there and
        // teleporting to it reports World not found.
        String out = type("/tpwaypoint x", "move gone 1 2 3", "/wpbook add old", "/tpwaypoint old", "/tpwaypoint");
        assertTrue(out.contains("Waypoint not found!") && out.contains("World not found!"));
        assertTrue(out.contains("Usage: /tpwaypoint <name>"));
    }

    @Test
    void bedrockPlayersGetOneCompassRefreshedByTheirCommands() throws Exception {
        // Alex is a Bedrock player, so he gets a compass in place of a book, and two /wpbook calls
        // still leave just one.
        String out = type("player Alex bedrock", "/wpbook", "/wpbook add home", "/wpbook", "inv");
        assertEquals(1, count(out, "RECOVERY_COMPASS §b§lWaypoint Menu"));
        assertTrue(out.contains("§eOpen your waypoint menu") && !out.contains("WRITTEN_BOOK"));
        out = type("/wpbook remove HOME", "/wpbook x");
        assertTrue(out.contains("deleted!") && out.contains("§cUsage:") && !config().contains("home"));
        assertTrue(type("/wpbook clear").contains("cleared!"));
    }

    @Test
    void theCompassOpensTheFormWhoseButtonsTeleport() {
        String out = type("player Alex bedrock", "/wpbook add home", "move world 5 5 5", "/wpbook add two",
                "/wpbook", "rightclick");
        // Buttons are listed in the order the waypoints were added, and the click on the compass
        // is cancelled.
        assertTrue(out.contains("[0] home\n  [1] two\ncancelled"));
        assertTrue(type("press 1", "where").contains("world 5.5 5.2 5.5"));
        assertTrue(type("player Steve", "/wpbook", "rightclick").contains("not cancelled"));
    }

    @Test
    void theConsoleIsTurnedAway() {
        assertTrue(type("console /wpbook add home").contains("Only players!"));
    }

    @Test
    void waypointsComeBackPerPlayerAfterARestart() throws Exception {
        type("player Steve", "/wpbook add home", "player Alex bedrock", "move world 1 2 3", "/wpbook add mine", "stop");
        start();
        String out = type("player Alex bedrock", "/tpwaypoint mine", "where", "player Steve", "/tpwaypoint mine");
        // Waypoints are kept per player: Steve never saved mine, so he cannot reach Alex's.
        assertTrue(out.contains("world 1.5 2.2 3.5") && out.contains("[Steve] §cWaypoint not found!"));
    }
}
