// Stand-in for the Minecraft server: two worlds, the players, Vault, and the plugin that plugin.yml names.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;

public class Server {
    private final File folder;
    private final Map<String, World> worlds = new LinkedHashMap<>();
    private final Map<UUID, Player> players = new LinkedHashMap<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final PluginManager pluginManager = new PluginManager();
    private final ServicesManager servicesManager = new ServicesManager();
    private final BukkitScheduler scheduler = new BukkitScheduler();
    private YamlConfiguration description;
    private JavaPlugin plugin;

    public Server(File folder) {
        this.folder = folder;
        Bukkit.setServer(this);
        worlds.put("world", new World("world", -64, 320));
        worlds.put("world_nether", new World("world_nether", 0, 256));
        pluginManager.addPlugin(() -> "Vault");
        servicesManager.register(Economy.class, new Economy());
    }

    // Creates the plugin that plugin.yml names, a new one each time, as a real server does, and enables it
    public void enablePlugin() throws ReflectiveOperationException, IOException {
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("plugin.yml")) {
            description = YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        String name = description.getString("name");
        plugin = (JavaPlugin) Class.forName(description.getString("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name));
        for (String command : description.getConfigurationSection("commands").getKeys(false)) {
            commands.put(command, new Command(command));
        }
        pluginManager.addPlugin(plugin);
        plugin.onEnable();
    }

    // A disabled plugin loses its listeners, tasks and commands
    public void disablePlugin() {
        plugin.onDisable();
        pluginManager.removePlugin(plugin);
        scheduler.cancelTasks(plugin);
        commands.clear();
    }

    // plugin.yml's `default: true` gives a permission to everyone who was not refused it
    public boolean isGrantedByDefault(String permission) {
        // Bukkit also honours default: op and notop and treats a missing default as op; here only
        // a YAML true grants the permission.
        return description.get("permissions") instanceof Map<?, ?> permissions
            && permissions.get(permission) instanceof Map<?, ?> node && Boolean.TRUE.equals(node.get("default"));
    }

    public Command getCommand(String name) {
        return commands.get(name);
    }

    public boolean dispatchCommand(CommandSender sender, String line) {
        String[] words = line.trim().split("\\s+");
        // Bukkit matches the label without regard to case and also through plugin.yml aliases;
        // here only the exact command name is found.
        Command command = commands.get(words[0]);
        if (command == null) {
            sender.sendMessage("Unknown command: /" + words[0]);
            return false;
        }
        return command.execute(sender, Arrays.copyOfRange(words, 1, words.length));
    }

    public Player join(String name) {
        Player player = getPlayer(name);
        if (player == null) {
            player = new Player(name, new Location(worlds.get("world"), 0.5, 64, 0.5));
            players.put(player.getUniqueId(), player);
        }
        player.setOnline(true);
        pluginManager.callEvent(new PlayerJoinEvent(player));
        return player;
    }

    public void quit(Player player) {
        pluginManager.callEvent(new PlayerQuitEvent(player));
        player.setOnline(false);
    }

    // Any player seen since the server started, online or not
    public Player getPlayer(String name) {
        // Bukkit's getPlayer(String) looks only among online players and also accepts a name
        // prefix, ignoring case; this one needs the exact name.
        return players.values().stream().filter(player -> player.getName().equals(name)).findFirst().orElse(null);
    }

    public Player getPlayer(UUID uuid) {
        Player player = players.get(uuid);
        return player != null && player.isOnline() ? player : null;
    }

    // A player never seen has no name
    public OfflinePlayer getOfflinePlayer(UUID uuid) {
        return players.containsKey(uuid) ? players.get(uuid) : new Player(null, uuid, null);
    }

    public Collection<Player> getOnlinePlayers() {
        return players.values().stream().filter(Player::isOnline).toList();
    }

    public World getWorld(String name) {
        return worlds.get(name);
    }

    public List<World> getWorlds() {
        return new ArrayList<>(worlds.values());
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public BukkitScheduler getScheduler() {
        return scheduler;
    }
}
