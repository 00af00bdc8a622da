package com.Welbetix.gravelootz;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.block.Block;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import server.Console;

// Starts the stand-in server with GraveLootZ as plugin.yml names it, and drives it through the console's actions
abstract class ServerTest {
    @TempDir
    File folder;
    /**
     * A new console per test, so its message list starts empty.
     */
    Console console;

    @BeforeEach
    void start() throws Exception {
        console = new Console(folder);
    }

    void run(String... lines) {
        for (String line : lines) {
            console.run(line);
        }
    }

    // Steve dies at 10 64 10 with 64 dirt and 5 sand
    void steveDies() {
        run("join Steve", "give Steve DIRT 64", "give Steve SAND 5", "move Steve world 10 64 10", "die Steve");
    }

    GraveLootZ plugin() {
        // The cast needs the plugin to be registered under the name GraveLootZ.
        return (GraveLootZ) Bukkit.getPluginManager().getPlugin("GraveLootZ");
    }

    Player player(String name) {
        return Bukkit.getServer().getPlayer(name);
    }

    // What the player has been told since the last call, without colours
    String told(String name) {
        String messages = ChatColor.stripColor(String.join("\n", player(name).getMessages()));
        player(name).getMessages().clear();
        return messages;
    }

    Block block(int x, int y, int z) {
        return Bukkit.getWorld("world").getBlockAt(x, y, z);
    }

    String chest(int x, int y, int z) {
        return Arrays.toString(block(x, y, z).getState().getInventory().getContents());
    }

    String inventory(String name) {
        return Arrays.toString(player(name).getInventory().getContents());
    }

    List<String> entities(String world, String kind) {
        // Matches by prefix of toString, so "Item DIRT x3" finds "Item DIRT x3 at ..." and
        // "ArmorStand" finds every stand.
        return Bukkit.getWorld(world).getEntities().stream().map(Object::toString).filter(entity -> entity.startsWith(kind)).toList();
    }

    // Backdates every grave as if it were made that many minutes earlier
    void age(int minutes) {
        // Long arithmetic in milliseconds: 61 minutes is 61 * 60000 = 3660000.
        plugin().getGraveTimes().replaceAll((location, time) -> time - minutes * 60_000L);
    }

    void config(String path, Object value) throws IOException {
        File file = new File(plugin().getDataFolder(), "config.yml");
        YamlConfiguration config = YamlConfiguration.loadConfiguration(file);
        config.set(path, value);
        config.save(file);
        // The reload makes the plugin read the saved file, so the change applies to what follows.
        run("/graves reload");
    }
}
