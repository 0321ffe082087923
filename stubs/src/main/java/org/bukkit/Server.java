// Stand-in for a Minecraft server and its API (Bukkit), written for this project: it loads one plugin
// jar, does the parts of the plugin manager, the scheduler and the item factory, and plays the
// players from typed lines.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.cumulus.form.SimpleForm;
import org.yaml.snakeyaml.Yaml;

public class Server {

    static final String HELP = "Type: /<command> [args] | console /<command> [args] | player <name> [bedrock]"
            + " | move <world> <x> <y> <z> | where | rightclick | inv | press <n> | stop";

    public final PrintStream out;
    private final File folder;
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final List<Consumer<Object>> handlers = new ArrayList<>();
    private final List<Runnable> tasks = new ArrayList<>();
    private final Map<String, Player> players = new HashMap<>();
    private final Map<UUID, SimpleForm> forms = new HashMap<>();
    private JavaPlugin plugin;
    private Player player;

    public Server(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        for (String name : List.of("world", "world_nether", "world_the_end")) worlds.put(name, new World(name));
        Bukkit.server = this;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %5$s%n");
        Server server = new Server(new File("."), System.out);
        server.load(new File(args[0]));
        System.out.println(HELP);
        server.console(new InputStreamReader(System.in, StandardCharsets.UTF_8));
    }

    /** Reads plugin.yml from the jar (or folder), creates the main class and enables it. */
    @SuppressWarnings("unchecked")
    public JavaPlugin load(File jar) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, getClass().getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        ((Map<String, Object>) description.get("commands")).keySet().forEach(name -> commands.put(name, new Command(name)));
        String name = (String) description.get("name");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        plugin.onEnable();
        return plugin;
    }

    /** Takes lines until stop or the end of input, then disables the plugin. */
    public void console(Reader input) throws Exception {
        BufferedReader lines = new BufferedReader(input);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            try {
                if (!line(line)) return;
            } catch (RuntimeException e) {
                out.println(e);
            }
        }
        line("stop");
    }

    /** Carries out one typed line, then the tasks it scheduled; false after stop. */
    public boolean line(String line) {
        String[] words = line.trim().split(" +");
        switch (words[0]) {
            case "stop" -> {
                plugin.onDisable();
                return false;
            }
            case "player" -> player = players.computeIfAbsent(words[1], name -> new Player(name,
                    uuid(name, words.length > 2 && words[2].equals("bedrock")), new Location(worlds.get("world"), 0, 64, 0)));
            case "move" -> player.teleport(new Location(Objects.requireNonNullElse(getWorld(words[1]), new World(words[1])),
                    Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])));
            case "where" -> out.println(player.getLocation());
            case "rightclick" -> {
                PlayerInteractEvent event = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR);
                handlers.forEach(handler -> handler.accept(event));
                out.println(event.isCancelled() ? "cancelled" : "not cancelled");
            }
            case "inv" -> player.getInventory().forEach(item -> { if (item != null) out.println(item); });
            case "press" -> {
                SimpleForm form = forms.remove(player.getUniqueId());
                if (form == null) out.println("No form is open"); else form.press(Integer.parseInt(words[1]));
            }
            case "console" -> dispatch(out::println, words);
            default -> {
                if (words[0].startsWith("/")) dispatch(player, words); else out.println(HELP);
            }
        }
        List<Runnable> due = new ArrayList<>(tasks);
        tasks.clear();
        due.forEach(Runnable::run);
        return true;
    }

    /** The same name gets the same UUID on every start; a Bedrock player's has zero upper bits. */
    private static UUID uuid(String name, boolean bedrock) {
        UUID id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        return bedrock ? new UUID(0, id.getLeastSignificantBits()) : id;
    }

    private void dispatch(CommandSender sender, String[] words) {
        int at = words[0].startsWith("/") ? 0 : 1;
        String label = words[at].substring(1);
        Command command = commands.get(label.toLowerCase());
        if (command == null) out.println("Unknown command: " + label);
        else command.execute(sender, label, Arrays.copyOfRange(words, at + 1, words.length));
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public Server getPluginManager() {
        // Returns this Server itself, where Bukkit gives a separate PluginManager.
        return this;
    }

    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned and the plugin argument is ignored; Bukkit also
        // registers non-public handler methods and orders them by priority.
        for (Method method : listener.getClass().getMethods()) {
            if (!method.isAnnotationPresent(EventHandler.class)) continue;
            handlers.add(event -> {
                // Every handler sees every event and filters by parameter type; a throwing handler
                // propagates as IllegalStateException, where Bukkit logs it and goes on.
                if (!method.getParameterTypes()[0].isInstance(event)) return;
                try {
                    method.invoke(listener, event);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    public ItemMeta getItemMeta(Material type) {
        return type == Material.WRITTEN_BOOK ? new BookMeta() : new ItemMeta();
    }

    public void runTask(JavaPlugin plugin, Runnable task) {
        // Runs once the current typed line is done, not on the next tick as in Bukkit, and returns
        // no task.
        tasks.add(task);
    }

    public void showForm(UUID uuid, SimpleForm form) {
        forms.put(uuid, form);
        out.println("Form " + form);
    }
}
