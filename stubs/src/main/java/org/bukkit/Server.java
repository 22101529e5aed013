/*
 * Plays a Bukkit server from console lines on a counted tick clock instead of real time, imitating
 * only the calls used here.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

/**
 * Stand-in for Bukkit's Server and for the Minecraft server that runs it: it loads the plug-in
 * jars of FOLDER/plugins, keeps a clock of ticks and plays console lines (see the README).
 * Started as: java -jar stubs/target/server.jar FOLDER
 */
public class Server implements PluginManager {

    private final File folder;
    private final PrintStream out;
    /** Names that have joined before, kept in FOLDER/joined.txt. */
    private final Set<String> joined = new HashSet<>();
    private final Map<String, Player> online = new LinkedHashMap<>();
    private final Map<String, Set<String>> permissions = new HashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final List<Map.Entry<Listener, Method>> handlers = new ArrayList<>();
    /** Each task with the tick it runs next and its period, 0 for once. */
    private final Map<Runnable, long[]> tasks = new LinkedHashMap<>();
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean hasPermission(String node) {
            return true;
        }
    };
    private long tick;

    public Server(File folder, PrintStream out) throws IOException {
        this.folder = folder;
        this.out = out;
        File file = new File(folder, "joined.txt");
        if (file.exists()) joined.addAll(Files.readAllLines(file.toPath()));
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File(args[0]), System.out);
        File plugins = new File(args[0], "plugins");
        plugins.mkdirs();
        for (File jar : plugins.listFiles((dir, name) -> name.endsWith(".jar"))) {
            server.enable(new URLClassLoader(new URL[] {jar.toURI().toURL()}, Server.class.getClassLoader()));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && server.run(line)) {
        }
        server.stop();
    }

    /**
     * Loads a plug-in as the real server does: its plugin.yml, then its main class, then onEnable.
     */
    public void enable(ClassLoader loader) throws Exception {
        ConfigurationSection description = new ConfigurationSection(new Yaml().load(loader.getResourceAsStream("plugin.yml")));
        ConfigurationSection declared = description.getConfigurationSection("commands");
        if (declared != null) {
            declared.getKeys(false).forEach(name -> commands.put(name, new PluginCommand()));
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, new File(folder, "plugins/" + description.getString("name")), loader);
        plugins.add(plugin);
        plugin.onEnable();
    }

    /** Runs onDisable of each plug-in. */
    public void stop() {
        // Only onDisable runs here; Bukkit also cancels a plug-in's tasks and unregisters its
        // listeners when disabling it, which this Server leaves in place.
        plugins.forEach(JavaPlugin::onDisable);
    }

    /**
     * Plays one console line, then runs one tick; "wait SECONDS" runs 20 ticks a second instead.
     * @return false on "stop".
     */
    public boolean run(String line) throws Exception {
        String[] words = line.trim().split("\\s+");
        String name = words.length > 1 ? words[1] : "";
        switch (words[0]) {
            case "stop":
                return false;
            case "wait":
                for (int i = 0; i < 20 * Integer.parseInt(name); i++) tick();
                return true;
            case "join":
                join(name);
                break;
            case "quit":
                // Removes the player without firing a PlayerQuitEvent, which a Bukkit server fires
                // when a player leaves.
                online.remove(key(name));
                break;
            case "op":
                permissions(name).add("*");
                break;
            case "perm":
                permissions(name).add(words[2]);
                break;
            case "as":
                command(getPlayer(name), Arrays.copyOfRange(words, 2, words.length));
                break;
            case "hit":
                boolean hit = fire(new EntityDamageByEntityEvent(entity(name), entity(words[2]))).isCancelled();
                out.println(hit ? "hit cancelled" : "hit went through");
                break;
            case "target":
                boolean target = fire(new EntityTargetEvent(entity(words[2]))).isCancelled();
                out.println(target ? "target cancelled" : "target went through");
                break;
            default:
                command(console, words);
        }
        tick();
        return true;
    }

    public Player getPlayer(UUID uuid) {
        for (Player player : online.values()) {
            if (player.getUniqueId().equals(uuid)) return player;
        }
        return null;
    }

    /** @return the online player of that name, matched ignoring case, or null. */
    public Player getPlayer(String name) {
        // Matches only the whole name, ignoring case, where Bukkit's getPlayer(String) also
        // accepts a unique prefix of an online name.
        return online.get(key(name));
    }

    public PluginManager getPluginManager() {
        return this;
    }

    public PluginCommand getPluginCommand(String name) {
        return commands.get(name);
    }

    @Override
    public void registerEvents(Listener listener, JavaPlugin plugin) {
        // Only public methods are scanned, whereas Bukkit also registers the listener class's own
        // non-public @EventHandler methods.
        for (Method method : listener.getClass().getMethods()) {
            if (method.isAnnotationPresent(EventHandler.class)) handlers.add(Map.entry(listener, method));
        }
    }

    /** Runs the task after delay ticks (at least one), then every period ticks if period > 0. */
    public void schedule(Runnable task, long delay, long period) {
        tasks.put(task, new long[] {tick + Math.max(1, delay), period});
    }

    private void tick() {
        tick++;
        for (Map.Entry<Runnable, long[]> task : new ArrayList<>(tasks.entrySet())) {
            long[] time = task.getValue();
            if (time[0] != tick) continue;
            task.getKey().run();
            if (time[1] > 0) time[0] += time[1];
            else tasks.remove(task.getKey());
        }
    }

    private <T> T fire(T event) throws ReflectiveOperationException {
        // Calls handlers in registration order and ignores EventPriority and ignoreCancelled,
        // which Bukkit honours.
        for (Map.Entry<Listener, Method> handler : handlers) {
            Method method = handler.getValue();
            if (method.getParameterTypes()[0].isInstance(event)) method.invoke(handler.getKey(), event);
        }
        return event;
    }

    private void join(String name) throws Exception {
        boolean playedBefore = !joined.add(name);
        if (!playedBefore) {
            Files.write(new File(folder, "joined.txt").toPath(), List.of(name), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        Player player = new Player(uuid, name, playedBefore, permissions(name), out);
        online.put(key(name), player);
        fire(new PlayerJoinEvent(player));
    }

    private void command(CommandSender sender, String[] words) {
        PluginCommand command = commands.get(words[0]);
        if (command == null) sender.sendMessage("Unknown command: " + words[0]);
        else command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    /** @return a player of that name if online, else a mob. */
    private Entity entity(String name) {
        Player player = getPlayer(name);
        return player != null ? player : new Entity(UUID.randomUUID());
    }

    private Set<String> permissions(String name) {
        return permissions.computeIfAbsent(key(name), key -> new HashSet<>());
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }
}
