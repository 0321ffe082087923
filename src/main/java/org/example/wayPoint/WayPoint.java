/*
 * Keeps named waypoints for each player (a world name plus block coordinates) in the
 * playerWaypoints map, keyed by player UUID, and writes them into the plugin's config file. The
 * map is loaded on enable, saved on disable, and saved again after every add, remove or clear. For
 * /wpbook, Floodgate (Bedrock) players get a recovery compass that opens a button form, and other
 * players get a written book whose pages have clickable teleport links. Both paths end in
 * teleportToWaypoint, which /tpwaypoint also calls. Each change saves first and then refreshes the
 * player's existing book or compass in place.
 */
package org.example.wayPoint;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.ComponentBuilder;
import net.md_5.bungee.api.chat.HoverEvent;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BookMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.geysermc.cumulus.form.SimpleForm;
import org.geysermc.floodgate.api.FloodgateApi;

public final class WayPoint extends JavaPlugin implements CommandExecutor, Listener {

    /**
     * Holds each player's waypoints in the order they were added; that order sets the book's page
     * order and the form's button ids. A player's entry is created by loadAllWaypoints or on their
     * first add, and "clear" removes it.
     */
    private final Map<UUID, List<WayWorld>> playerWaypoints = new HashMap<>();
    /**
     * Set in onEnable, so getInstance returns null before the plugin is enabled.
     */
    private static WayPoint Instance;

    @Override
    public void onEnable() {
        Instance = this;
        saveDefaultConfig();
        getLogger().info("§aWaypointBook v1.2 (Persistent) enabled!");

        Objects.requireNonNull(getCommand("wpbook")).setExecutor(this);
        Objects.requireNonNull(getCommand("tpwaypoint")).setExecutor(this);
        getServer().getPluginManager().registerEvents(this, this);
        // This class is registered for the compass right-click, and a separate
        // WaypointBookListener is registered with a reference to this plugin.
        getServer().getPluginManager().registerEvents(new WaypointBookListener(this), this);

        loadAllWaypoints();
    }

    @Override
    public void onDisable() {
        // Flushes the in-memory map to disk so waypoints survive a restart.
        saveAllWaypoints();
    }

    public static WayPoint getInstance() {
        return Instance;
    }

    private void loadAllWaypoints() {
        FileConfiguration config = getConfig();
        // Clearing first means that loading again replaces the map's contents rather than
        // appending duplicates.
        playerWaypoints.clear();
        for (String uuidStr : config.getKeys(false)) {
            // Every top-level config key must be a UUID string, the form saveAllWaypoints writes,
            // because UUID.fromString throws on anything else.
            UUID uuid = UUID.fromString(uuidStr);
            List<WayWorld> list = new ArrayList<>();
            List<Map<?, ?>> data = config.getMapList(uuidStr);
            for (Map<?, ?> map : data) {
                // The int casts unbox the Integer values saveAllWaypoints stored, so an entry such
                // as x: 120 becomes 120 again.
                list.add(new WayWorld(
                        (String) map.get("name"),
                        (String) map.get("world"),
                        (int) map.get("x"),
                        (int) map.get("y"),
                        (int) map.get("z")
                ));
            }
            playerWaypoints.put(uuid, list);
        }
    }

    private void saveAllWaypoints() {
        FileConfiguration config = getConfig();
        // Every top-level key is nulled before rewriting, so a player removed from the map, for
        // example by "clear", also disappears from the file.
        config.getKeys(false).forEach(key -> config.set(key, null));
        for (Map.Entry<UUID, List<WayWorld>> entry : playerWaypoints.entrySet()) {
            List<Map<String, Object>> data = new ArrayList<>();
            for (WayWorld wp : entry.getValue()) {
                Map<String, Object> map = new HashMap<>();
                map.put("name", wp.name);
                map.put("world", wp.world);
                map.put("x", wp.x);
                map.put("y", wp.y);
                map.put("z", wp.z);
                data.add(map);
            }
            config.set(entry.getKey().toString(), data);
        }
        // Writes the config to disk now, so each change is persisted right away instead of only on
        // disable.
        saveConfig();
    }

    // Floodgate players are Bedrock clients
    private boolean isBedrock(Player player) {
        return FloodgateApi.getInstance().isFloodgatePlayer(player.getUniqueId());
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("§cOnly players!");
            return true;
        }

        // Uses the registered command name rather than the typed label, so aliases dispatch the
        // same way.
        String cmd = command.getName().toLowerCase();

        if (cmd.equals("wpbook")) {
            if(isBedrock(player)) handleWpCompass(player, args); else handleWpBook(player, args);
        } else if (cmd.equals("tpwaypoint")) {
            handleTpWaypoint(player, args);
        }
        // Returning true in every case stops Bukkit from printing the command's usage text.
        return true;
    }

    private void handleWpCompass(Player player, String[] args) {
        if(isBedrock(player)) {
            if (args.length == 0) {
                giveOrUpdateCompass(player);
                return;
            }

            String sub = args[0].toLowerCase();

            if (sub.equals("add") && args.length >= 2) {
                // Joins all remaining arguments so names can contain spaces; "/wpbook add my base"
                // stores "my base", and names longer than 30 characters are cut to their first 30.
                String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                if (name.length() > 30) name = name.substring(0, 30);
                // Adds without checking for an existing name, so duplicate names are possible;
                // teleport then uses the first match and remove deletes every match.
                addWaypoint(player, name);
                player.sendMessage("§aWaypoint §f" + name + " §asaved!");
                saveAllWaypoints();
                updateExistingCompass(player);
            } else if ((sub.equals("remove") || sub.equals("delete")) && args.length >= 2) {
                String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
                boolean removed = removeWaypoint(player, name);
                if (removed) {
                    player.sendMessage("§cWaypoint §f" + name + " §cdeleted!");
                    saveAllWaypoints();
                    updateExistingCompass(player);
                } else {
                    player.sendMessage("§cWaypoint §f" + name + " §cnot found!");
                }
            } else if (sub.equals("clear")) {
                // Dropping the whole entry, followed by a save, removes the player's key from the
                // file as well.
                playerWaypoints.remove(player.getUniqueId());
                saveAllWaypoints();
                player.sendMessage("§eAll waypoints cleared!");
                // This only refreshes a compass the player already has; no new compass is given
                // here.
                updateExistingCompass(player);
            } else {
                player.sendMessage("§cUsage:");
                player.sendMessage("§f/wpbook add <name>");
                player.sendMessage("§f/wpbook remove <name>");
                player.sendMessage("§f/wpbook clear");
            }
        }
    }

    /**
     * Same subcommands as the compass path, but it refreshes the book instead.
     */
    private void handleWpBook(Player player, String[] args) {
        if (args.length == 0) {
            giveOrUpdateBook(player);
            return;
        }

        String sub = args[0].toLowerCase();

        if (sub.equals("add") && args.length >= 2) {
            String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            if (name.length() > 30) name = name.substring(0, 30);
            addWaypoint(player, name);
            player.sendMessage("§aWaypoint §f" + name + " §asaved!");
            saveAllWaypoints();
            // If the player has no book, updateExistingBook returns false and no book is handed
            // out; running bare /wpbook creates one.
            updateExistingBook(player);
        } else if ((sub.equals("remove") || sub.equals("delete")) && args.length >= 2) {
            String name = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
            boolean removed = removeWaypoint(player, name);
            if (removed) {
                player.sendMessage("§cWaypoint §f" + name + " §cdeleted!");
                saveAllWaypoints();
                updateExistingBook(player);
            } else {
                player.sendMessage("§cWaypoint §f" + name + " §cnot found!");
            }
        } else if (sub.equals("clear")) {
            playerWaypoints.remove(player.getUniqueId());
            saveAllWaypoints();
            player.sendMessage("§eAll waypoints cleared!");
            updateExistingBook(player);
        } else {
            player.sendMessage("§cUsage:");
            player.sendMessage("§f/wpbook add <name>");
            player.sendMessage("§f/wpbook remove <name>");
            player.sendMessage("§f/wpbook clear");
        }
    }

    private void handleTpWaypoint(Player player, String[] args) {
        if (args.length == 0) {
            player.sendMessage("§cUsage: /tpwaypoint <name>");
            return;
        }
        // Rejoins the arguments with spaces, matching the multi-word names that the book's click
        // command "/tpwaypoint <name>" sends.
        String name = String.join(" ", args);
        teleportToWaypoint(player, name);
    }

    private void addWaypoint(Player player, String name) {
        Location loc = player.getLocation();
        // Block coordinates are floored, so a player standing at x = -3.7 is stored as x = -4.
        WayWorld wp = new WayWorld(name, loc.getWorld().getName(), loc.getBlockX(), loc.getBlockY(), loc.getBlockZ());
        playerWaypoints.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>()).add(wp);
    }

    private void teleportToWaypoint(Player player, String name) {
        // A player with no entry gets an empty list, so the loop falls through to "not found".
        List<WayWorld> wps = playerWaypoints.getOrDefault(player.getUniqueId(), Collections.emptyList());
        for (WayWorld wp : wps) {
            // The match ignores case and the first match in list order wins; if its world is
            // missing, later waypoints with the same name are not tried.
            if (wp.name.equalsIgnoreCase(name)) {
                World w = Bukkit.getWorld(wp.world);
                if (w == null) {
                    player.sendMessage("§cWorld not found!");
                    return;
                }
                // Adding 0.5 to x and z centres the player in the block, and adding 0.2 to y lifts
                // them slightly; block (10, 64, -4) becomes (10.5, 64.2, -3.5).
                player.teleport(new Location(w, wp.x + 0.5, wp.y + 0.2, wp.z + 0.5));
                player.sendMessage("§aTeleported to §f" + wp.name + "§a!");
                return;
            }
        }
        player.sendMessage("§cWaypoint not found!");
    }


    private void giveOrUpdateBook(Player player) {
        // Rewrites the first matching book found and creates a new one only when the player has
        // none.
        if (!updateExistingBook(player)) {
            createNewWaypointBook(player);
        }
    }

    private boolean updateExistingBook(Player player) {
        for (ItemStack item : player.getInventory()) {
            if (item != null && item.getType() == Material.WRITTEN_BOOK) {
                BookMeta meta = (BookMeta) item.getItemMeta();
                // Uses contains rather than equals, so the colour codes that updateBookContent
                // puts before the title text still match.
                if (meta != null && meta.hasTitle() && meta.getTitle().contains("Dora's Diary")) {
                    updateBookContent(item, player);
                    // Resends the inventory so the client shows the rewritten pages.
                    player.updateInventory();
                    return true;
                }
            }
        }
        return false;
    }

    private void createNewWaypointBook(Player player) {
        ItemStack book = new ItemStack(Material.WRITTEN_BOOK);
        updateBookContent(book, player);
        player.getInventory().addItem(book);
    }

    private void updateBookContent(ItemStack book, Player player) {
        BookMeta meta = (BookMeta) book.getItemMeta();
        // Falls back to fresh written-book meta when the item has none.
        if (meta == null) meta = (BookMeta) Bukkit.getItemFactory().getItemMeta(Material.WRITTEN_BOOK);

        meta.setTitle("§6§lDora's Diary");
        meta.setAuthor(player.getName());
        meta.setCustomModelData(15);

        List<WayWorld> wps = playerWaypoints.getOrDefault(player.getUniqueId(), Collections.emptyList());
        List<BaseComponent[]> pages = new ArrayList<>();

        // The header always comes first, followed by one page per waypoint, or by a single hint
        // page when there are none; three waypoints give four pages, and zero waypoints give two.
        pages.add(new ComponentBuilder("§6§lYour Waypoints\n\n")
                .append("§eClick on [TELEPORT] to go!")
                .create());

        for (WayWorld wp : wps) {
            BaseComponent[] page = new ComponentBuilder("§a§l" + wp.name + "\n\n")
                    .append("§7World: §f" + wp.world + "\n")
                    .append("§7X: §f" + wp.x + " §7Y: §f" + wp.y + " §7Z: §f" + wp.z + "\n\n")
                    .append(new ComponentBuilder("§b§l[TELEPORT]")
                            .event(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/tpwaypoint " + wp.name))
                            .event(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                                    new ComponentBuilder("§aClick here to teleport to " + wp.name).create()))
                            .create())
                    .create();
            pages.add(page);
        }

        if (wps.isEmpty()) {
            pages.add(new ComponentBuilder("§cNo waypoints saved yet!\n\n§eUse: /wpbook add <name>").create());
        }

        // Pages are set as component arrays through the spigot() view, which is what lets each
        // page carry its click and hover events.
        meta.spigot().setPages(pages);
        book.setItemMeta(meta);
    }

    private boolean removeWaypoint(Player player, String name) {
        List<WayWorld> wps = playerWaypoints.get(player.getUniqueId());
        if (wps == null) return false;
        // Deletes every case-insensitive match and returns true if at least one was removed; the
        // list stays in the map even when it becomes empty.
        return wps.removeIf(wp -> wp.name.equalsIgnoreCase(name));
    }

    private void openWaypointForm(Player player) {

        // The form's buttons are built from this list, and the result handler below indexes into
        // the same list.
        List<WayWorld> wps = playerWaypoints.getOrDefault(player.getUniqueId(), Collections.emptyList());

        SimpleForm.Builder builder = SimpleForm.builder()
                .title("Waypoints")
                .content("Select a waypoint");

        for (WayWorld wp : wps) {
            builder.button(wp.name);
        }

        // Button ids follow the order of the list; the teleport runs back on the main thread
        FloodgateApi.getInstance().sendForm(player.getUniqueId(), builder
                .validResultHandler(response -> {
                    WayWorld wp = wps.get(response.clickedButtonId());
                    // Looks the waypoint up again by name, so with duplicate names the first match
                    // in the list is the one used.
                    Bukkit.getScheduler().runTask(this, () -> teleportToWaypoint(player, wp.name));
                })
                .build());
    }

    @EventHandler
    public void onInteract(PlayerInteractEvent e) {

        // Only right-clicks in the air or on a block are handled.
        if (e.getAction() != Action.RIGHT_CLICK_AIR && e.getAction() != Action.RIGHT_CLICK_BLOCK) return;

        Player player = e.getPlayer();
        ItemStack item = player.getInventory().getItemInMainHand();

        if (item == null || item.getType() != Material.RECOVERY_COMPASS) return;

        ItemMeta meta = item.getItemMeta();
        if (meta == null || !meta.hasDisplayName()) return;

        // Requires an exact match, colour codes included, with the display name that updateCompass
        // sets.
        if (!meta.getDisplayName().equals("§b§lWaypoint Menu")) return;

        // The event is cancelled for any player holding this compass, but only Bedrock players are
        // then shown the form.
        e.setCancelled(true);

        if (isBedrock(player)) {
            openWaypointForm(player);
        }
    }

    private void giveWaypointCompass(Player player){
        ItemStack item = new ItemStack(Material.RECOVERY_COMPASS);
        ItemMeta meta = item.getItemMeta();

        if(meta == null) return;

        meta.setDisplayName("§b§lWaypoint Menu");
        meta.setLore(List.of("§7Right Click to open"));
        meta.setCustomModelData(15);

        item.setItemMeta(meta);
        player.getInventory().addItem(item);
        player.sendMessage("§aYou received the §bWaypoint Menu§a!");
    }

    /**
     * Refreshes the first recovery compass whose display name matches exactly, and reports whether
     * one was found.
     */
    private boolean updateExistingCompass(Player player){
        for(ItemStack item : player.getInventory()){
            if(item == null || item.getType() != Material.RECOVERY_COMPASS) continue;

            ItemMeta meta = item.getItemMeta();
            if(meta == null || !meta.hasDisplayName()) continue;

            if(meta.getDisplayName().equals("§b§lWaypoint Menu")){
                updateCompass(item,player);
                player.updateInventory();
                return true;
            }
        }
        return  false;
    }

    private void giveOrUpdateCompass(Player player){
        // Creates a new compass only when the player does not already carry one.
        if(!updateExistingCompass(player)) createNewWaypointCompass(player);
    }

    private void createNewWaypointCompass(Player player){
        ItemStack compass = new ItemStack(Material.RECOVERY_COMPASS);
        // The compass is labelled before it is added, so that onInteract and updateExistingCompass
        // recognise it by its display name.
        updateCompass(compass, player);
        player.getInventory().addItem(compass);
    }

    private void updateCompass(ItemStack item, Player player){
        ItemMeta meta = item.getItemMeta();

        if(meta == null) return;

        meta.setDisplayName("§b§lWaypoint Menu");
        meta.setCustomModelData(15);
        // The lore is replaced on every refresh; the compass holds no waypoint data, because the
        // form reads the list when it opens.
        meta.setLore(List.of(
                "§7Right Click to open",
                "",
                "§eOpen your waypoint menu"
        ));

        item.setItemMeta(meta);
    }
}
