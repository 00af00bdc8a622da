// The stand-in server's console: it starts the server in a folder with GraveLootZ, then runs one action a line.
package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.milkbowl.vault.economy.Economy;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class Console {
    private final Server server;
    private final List<String> messages = new ArrayList<>();
    // Worlds whose keepInventory game rule is on
    private final Set<World> keepInventory = new HashSet<>();
    private final CommandSender sender = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            messages.add(message);
            System.out.println("[console] " + ChatColor.stripColor(message));
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    public Console(File folder) throws ReflectiveOperationException, IOException {
        server = new Server(folder);
        server.enablePlugin();
    }

    public static void main(String[] args) throws Exception {
        Console console = new Console(new File(args.length > 0 ? args[0] : "target/server"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!console.run(line)) {
                return;
            }
        }
        console.run("stop");
    }

    // What the console has been told
    public List<String> getMessages() {
        return messages;
    }

    // Runs one action; false once the server has stopped
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> { }
                case "join" -> say(server.join(words[1]).getName() + " joined the game");
                case "quit" -> {
                    server.quit(player(words[1]));
                    say(words[1] + " left the game");
                }
                case "perm" -> player(words[1]).setPermission(words[2], Boolean.parseBoolean(words[3]));
                case "move" -> player(words[1]).teleport(location(server.getWorld(words[2]), words, 3));
                case "give" -> {
                    ItemStack item = new ItemStack(Material.valueOf(words[2]), Integer.parseInt(words[3]));
                    say(player(words[1]).getInventory().addItem(item).isEmpty() ? "Gave " + item + " to " + words[1] : words[1] + "'s inventory is full");
                }
                case "die" -> die(player(words[1]));
                case "keepinventory" -> {
                    if (Boolean.parseBoolean(words[2])) {
                        keepInventory.add(server.getWorld(words[1]));
                    } else {
                        keepInventory.remove(server.getWorld(words[1]));
                    }
                }
                case "open" -> open(player(words[1]), location(player(words[1]).getWorld(), words, 2).getBlock());
                case "setblock" -> location(server.getWorld(words[1]), words, 2).getBlock().setType(Material.valueOf(words[5]));
                case "money" -> {
                    Economy economy = server.getServicesManager().getRegistration(Economy.class).getProvider();
                    economy.depositPlayer(player(words[1]), Double.parseDouble(words[2]));
                    say(words[1] + " has $" + economy.getBalance(player(words[1])));
                }
                // Time moves only through this action: nothing runs between lines, unlike a server
                // that ticks twenty times a second.
                case "tick" -> server.getScheduler().tick(Long.parseLong(words[1]));
                case "look" -> {
                    Block block = location(server.getWorld(words[1]), words, 2).getBlock();
                    say(block.getLocation() + ": " + block.getType() + (block.getState() == null ? "" : " " + items(block.getState().getInventory())));
                }
                case "entities" -> server.getWorld(words[1]).getEntities().forEach(entity -> say(entity.toString()));
                case "inv" -> say(words[1] + ": " + items(player(words[1]).getInventory()));
                case "reload" -> {
                    // The plugin's classes are not loaded again here, so their static fields keep
                    // their values, whereas Bukkit's reload loads the jar in a new class loader.
                    server.disablePlugin();
                    server.enablePlugin();
                }
                case "stop" -> {
                    server.disablePlugin();
                    return false;
                }
                default -> {
                    if (words[0].startsWith("/")) {
                        server.dispatchCommand(sender, line.trim().substring(1));
                    } else if (words.length > 1 && words[1].startsWith("/")) {
                        server.dispatchCommand(player(words[0]), line.trim().substring(words[0].length()).trim().substring(1));
                    } else {
                        say("Unknown action: " + line);
                    }
                }
            }
        } catch (Exception e) {
            say("Error: " + e);
        }
        return true;
    }

    // The inventory's drops (none where keepInventory is on) go to the death event; what the event leaves in its drops falls to the ground
    private void die(Player player) {
        PlayerInventory inventory = player.getInventory();
        boolean keep = keepInventory.contains(player.getWorld());
        List<ItemStack> drops = new ArrayList<>(keep ? List.of() : Stream.of(inventory.getContents(), inventory.getArmorContents(), new ItemStack[] {inventory.getItemInOffHand()})
            .flatMap(Arrays::stream).filter(item -> item != null && !item.getType().isAir()).toList());
        PlayerDeathEvent event = new PlayerDeathEvent(player, drops);
        event.setKeepInventory(keep);
        server.getPluginManager().callEvent(event);
        // Unlike a real death, the player is not respawned: they stay online at the same place.
        say(player.getName() + " died");
        if (!event.getKeepInventory()) {
            inventory.clear();
            event.getDrops().forEach(drop -> player.getWorld().dropItemNaturally(player.getLocation(), drop));
        }
    }

    // A click on a block; when nothing cancels it and the block is a chest, the player takes what fits
    private void open(Player player, Block block) {
        PlayerInteractEvent event = new PlayerInteractEvent(player, block);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || block.getState() == null) {
            say(player.getName() + " cannot open " + block.getType());
            return;
        }
        Inventory chest = block.getState().getInventory();
        List<ItemStack> taken = new ArrayList<>(items(chest));
        chest.clear();
        for (ItemStack item : List.copyOf(taken)) {
            for (ItemStack left : player.getInventory().addItem(item).values()) {
                chest.addItem(left);
                taken.remove(left);
            }
        }
        say(player.getName() + " took " + taken + " from the chest");
    }

    private Player player(String name) {
        Player player = server.getPlayer(name);
        if (player == null) {
            throw new IllegalArgumentException(name + " has never joined");
        }
        return player;
    }

    private static Location location(World world, String[] words, int index) {
        return new Location(world, Double.parseDouble(words[index]), Double.parseDouble(words[index + 1]), Double.parseDouble(words[index + 2]));
    }

    private static List<ItemStack> items(Inventory inventory) {
        return Arrays.stream(inventory.getContents()).filter(item -> item != null).toList();
    }

    private static void say(String text) {
        System.out.println(text);
    }
}
