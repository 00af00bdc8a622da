/*
 * Handles the /graves command for a grave plugin: it reads grave data held by the main plugin
 * object and replies with chat messages. onCommand checks the first argument in a fixed order. The
 * two admin actions, reload and cleanholograms, are checked before the player-only check, so the
 * console can run them. Every other branch needs a Player, and these branches read three shared
 * collections through the plugin: owner UUID to a list of grave locations, grave location to owner
 * UUID, and grave location to creation time in milliseconds. Grave numbers in replies are 1-based
 * positions in the owner's list, so tp, info and remove must look up the same list that the plain
 * listing prints.
 */
package com.Welbetix.gravelootz;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Every branch returns true, so Bukkit never prints the command's registered usage text; wrong
 * input gets a red message or the help text instead.
 */
public class GravesCommand implements CommandExecutor {
    /**
     * Holds the single source of grave state, config, economy and cleanup used by every branch.
     */
    private final GraveLootZ plugin;

    public GravesCommand(GraveLootZ plugin) {
        this.plugin = plugin;
    }

    /**
     * Order of the checks matters: a player typing "/graves reload" reaches the admin branch
     * before the player branches. Unknown subcommands, and info or remove without a number, fall
     * through to the final else and show help.
     */
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Handle admin commands that don't require a player
        if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
            // The admin permission is checked on the raw sender, so a console sender passes this
            // check as far as the platform grants it.
            if (!sender.hasPermission("gravelootz.admin")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to reload the plugin!");
                return true;
            }

            // Reloading is left to the plugin; this class rereads config values each time it runs,
            // so new values take effect on the next command.
            plugin.reloadPluginConfig();
            sender.sendMessage(ChatColor.GREEN + "GraveLootZ configuration reloaded successfully!");
            return true;
        }

        if (args.length > 0 && args[0].equalsIgnoreCase("cleanholograms")) {
            if (!sender.hasPermission("gravelootz.admin")) {
                sender.sendMessage(ChatColor.RED + "You don't have permission to clean holograms!");
                return true;
            }
            
            // The count is whatever the plugin reports as removed across all worlds.
            int removed = plugin.removeAllHolograms();
            sender.sendMessage(ChatColor.GREEN + "Removed " + removed + " hologram armor stands from all worlds!");
            sender.sendMessage(ChatColor.YELLOW + "This includes both active grave holograms and any leftover ones.");
            return true;
        }

        // Every branch below needs the sender's UUID and location context, so non-player senders
        // stop here.
        if (!(sender instanceof Player)) {
            sender.sendMessage(ChatColor.RED + "This command can only be used by players!");
            return true;
        }

        Player player = (Player) sender;
        UUID playerUUID = player.getUniqueId();

        // Handle basic /graves command (no arguments)
        if (args.length == 0) {
            // A player with no entry in the map gets null rather than an empty list, so both cases
            // are checked below.
            List<Location> playerGraves = plugin.getPlayerGraves().get(playerUUID);

            if (playerGraves == null || playerGraves.isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "You don't have any active graves.");
                return true;
            }

            player.sendMessage(ChatColor.GOLD + "Your graves (" + playerGraves.size() + "):");

            // The counter starts at 1 so that the printed numbers match the "number - 1" lookup in
            // the tp, info and remove branches.
            int i = 1;
            for (Location graveLoc : playerGraves) {
                String timeInfo = "";
                // Graves with no recorded creation time are still listed, but with no time suffix.
                if (plugin.getGraveTimes().containsKey(graveLoc)) {
                    long createTime = plugin.getGraveTimes().get(graveLoc);
                    long currentTime = System.currentTimeMillis();
                    // toMinutes truncates, so a grave created 12.5 minutes ago counts as 12
                    // minutes old.
                    long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTime - createTime);

                    // Check if timer is paused when offline
                    boolean isTimerPaused = plugin.isPauseTimerOffline() && !plugin.getOnlinePlayers().contains(playerUUID);

                    // When the plugin pauses timers for offline owners and this owner is not in
                    // its online set, the remaining time is replaced by a PAUSED tag and not
                    // computed.
                    if (isTimerPaused) {
                        timeInfo = ChatColor.BLUE + " [PAUSED]";
                    } else {
                        // A value of 0 or less turns expiration off, so no suffix is added.
                        int expirationTime = plugin.getConfig().getInt("grave-expiration-time", 30);
                        if (expirationTime > 0) {
                            // With the default 30 and an age of 12 minutes, this gives 18 and
                            // prints "[18m left]"; at an age of 30 or more the result is 0 or
                            // negative and the grave shows EXPIRED.
                            long remainingMinutes = expirationTime - ageMinutes;
                            if (remainingMinutes > 0) {
                                timeInfo = ChatColor.GREEN + " [" + remainingMinutes + "m left]";
                            } else {
                                timeInfo = ChatColor.RED + " [EXPIRED]";
                            }
                        }
                    }
                }

                // Coordinates are block coordinates, so fractions from the stored location are
                // dropped.
                player.sendMessage(ChatColor.YELLOW + "[" + i + "] " +
                        ChatColor.WHITE + "X: " + graveLoc.getBlockX() +
                        ", Y: " + graveLoc.getBlockY() +
                        ", Z: " + graveLoc.getBlockZ() +
                        ChatColor.GRAY + " (in " + graveLoc.getWorld().getName() + ")" + timeInfo);
                i++;
            }

            // The cost is added whenever an economy is present, even when the cost is 0.
            String tpCommand = "/graves tp <number>";
            if (plugin.hasEconomy()) {
                tpCommand += " (Cost: $" + plugin.getTeleportCost() + ")";
            }

            player.sendMessage(ChatColor.YELLOW + "Use " + ChatColor.WHITE + tpCommand +
                    ChatColor.YELLOW + " to teleport to a grave.");
            return true;
        }

        // Handle subcommands
        if (args[0].equalsIgnoreCase("tp") || args[0].equalsIgnoreCase("teleport")) {
            // Teleport has its own permission; the plain listing, info, public and remove need
            // none.
            if (!player.hasPermission("gravelootz.teleport")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to teleport to graves!");
                return true;
            }

            // A missing grave number gives the usage text, not the help text.
            if (args.length < 2) {
                String usage = "Usage: /graves tp <number>";
                if (plugin.hasEconomy()) {
                    usage += " (Cost: $" + plugin.getTeleportCost() + ")";
                }
                player.sendMessage(ChatColor.RED + usage);
                return true;
            }

            // The list is fetched again here because this branch does not share locals with the
            // listing branch.
            List<Location> playerGraves = plugin.getPlayerGraves().get(playerUUID);

            if (playerGraves == null || playerGraves.isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "You don't have any active graves.");
                return true;
            }

            int graveIndex;
            try {
                // The number the player typed is 1-based; for example "/graves tp 2" selects index
                // 1, the second grave in the listing.
                graveIndex = Integer.parseInt(args[1]) - 1;
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                return true;
            }

            // Rejects 0, negatives and numbers past the end; with one grave, "/graves tp 2" gives
            // index 1, which is equal to the size and so is refused.
            if (graveIndex < 0 || graveIndex >= playerGraves.size()) {
                player.sendMessage(ChatColor.RED + "Invalid grave number! You have " + playerGraves.size() + " graves.");
                return true;
            }

            // Economy checks and payment before teleportation
            if (plugin.hasEconomy()) {
                // Payment happens before the destination is searched for, which is why the failure
                // branch below pays the cost back.
                double cost = plugin.getTeleportCost();

                if (cost > 0) {
                    // The balance is read first so that the player gets a message showing both the
                    // cost and the balance instead of a bare charge failure.
                    double playerBalance = plugin.getBalance(player);

                    if (playerBalance < cost) {
                        player.sendMessage(ChatColor.RED + "You don't have enough money! Cost: $" + cost +
                                ", Your balance: $" + String.format("%.2f", playerBalance));
                        return true;
                    }

                    // If the charge call reports failure, the command stops before any teleport.
                    if (!plugin.chargePlayer(player, cost)) {
                        player.sendMessage(ChatColor.RED + "Failed to charge for teleportation!");
                        return true;
                    }

                    player.sendMessage(ChatColor.GREEN + "$" + cost + " has been deducted from your account.");
                }
            }

            // Teleport to the requested grave
            Location graveLoc = playerGraves.get(graveIndex);
            // A null result means none of the candidate spots around the grave passed
            // isSafeLocation.
            Location safeLoc = findSafeLocation(graveLoc);

            if (safeLoc != null) {
                // The player is moved to the block above the grave or next to it, never into the
                // grave block itself.
                player.teleport(safeLoc);
                player.sendMessage(ChatColor.GREEN + "Teleported to your grave!");
            } else {
                // If no safe location found, refund the player
                if (plugin.hasEconomy()) {
                    // The refund rereads the current cost, the same value that was charged earlier
                    // in this call.
                    double cost = plugin.getTeleportCost();
                    if (cost > 0) {
                        plugin.depositPlayer(player, cost);
                        player.sendMessage(ChatColor.YELLOW + "Teleportation failed. $" + cost + " has been refunded.");
                    }
                }
                player.sendMessage(ChatColor.RED + "Could not find a safe location near your grave!");
            }
            return true;

        } else if (args[0].equalsIgnoreCase("list")) {
            // Listing every grave on the server is an admin-only view and shows owner names.
            if (!player.hasPermission("gravelootz.admin")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to list all graves!");
                return true;
            }

            // Counts come from the location-to-owner map, not from the per-player lists.
            if (plugin.getGraves().isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "There are no active graves on the server.");
                return true;
            }

            player.sendMessage(ChatColor.GOLD + "All graves on the server (" + plugin.getGraves().size() + "):");

            int i = 1;
            for (Location graveLoc : plugin.getGraves().keySet()) {
                // The owner name is looked up through the server's offline player record for the
                // stored UUID.
                UUID ownerUUID = plugin.getGraves().get(graveLoc);
                String ownerName = plugin.getServer().getOfflinePlayer(ownerUUID).getName();

                String timeInfo = "";
                if (plugin.getGraveTimes().containsKey(graveLoc)) {
                    long createTime = plugin.getGraveTimes().get(graveLoc);
                    long currentTime = System.currentTimeMillis();
                    long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTime - createTime);

                    // Unlike the owner's listing, this view shows time until public access instead
                    // of expiry.
                    int publicAccessTime = plugin.getConfig().getInt("public-access-time", 60);
                    // With the default 60 and an age of 45 minutes, the grave shows "[15m until
                    // public]"; at 60 minutes or more it shows PUBLIC.
                    if (ageMinutes >= publicAccessTime) {
                        timeInfo = ChatColor.AQUA + " [PUBLIC]";
                    } else {
                        long timeUntilPublic = publicAccessTime - ageMinutes;
                        timeInfo = ChatColor.YELLOW + " [" + timeUntilPublic + "m until public]";
                    }
                }

                player.sendMessage(ChatColor.YELLOW + "[" + i + "] " +
                        ChatColor.WHITE + ownerName + "'s grave X: " + graveLoc.getBlockX() +
                        ", Y: " + graveLoc.getBlockY() +
                        ", Z: " + graveLoc.getBlockZ() +
                        ChatColor.GRAY + " (" + graveLoc.getWorld().getName() + ")" + timeInfo);
                i++;
            }

            return true;

        } else if (args[0].equalsIgnoreCase("public")) {
            // Anyone can run this; only graves old enough to be public are returned.
            List<Location> publicGraves = getPublicGraves();

            if (publicGraves.isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "There are no public graves available.");
                // The threshold is printed so players know how long they must wait.
                int publicAccessTime = plugin.getConfig().getInt("public-access-time", 60);
                player.sendMessage(ChatColor.GRAY + "Graves become public after " + publicAccessTime + " minutes.");
                return true;
            }

            player.sendMessage(ChatColor.GOLD + "Public graves (" + publicGraves.size() + "):");

            int i = 1;
            for (Location graveLoc : publicGraves) {
                // Each location comes from the key set of the same map, so an owner entry exists
                // for it when the list is built.
                UUID ownerUUID = plugin.getGraves().get(graveLoc);
                String ownerName = plugin.getServer().getOfflinePlayer(ownerUUID).getName();

                player.sendMessage(ChatColor.AQUA + "[" + i + "] " +
                        ChatColor.WHITE + ownerName + "'s grave X: " + graveLoc.getBlockX() +
                        ", Y: " + graveLoc.getBlockY() +
                        ", Z: " + graveLoc.getBlockZ() +
                        ChatColor.GRAY + " (" + graveLoc.getWorld().getName() + ")");
                i++;
            }

            player.sendMessage(ChatColor.GREEN + "You can access these graves by walking up to them!");
            return true;

        } else if (args[0].equalsIgnoreCase("info") && args.length > 1) {
            // Show detailed information about a specific grave
            List<Location> playerGraves = plugin.getPlayerGraves().get(playerUUID);

            // info reaches this branch only when a number was given; "/graves info" with no number
            // falls through to the help text.
            if (playerGraves == null || playerGraves.isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "You don't have any active graves.");
                return true;
            }

            int graveIndex;
            try {
                // Same 1-based to 0-based conversion as tp, so the numbers match the listing.
                graveIndex = Integer.parseInt(args[1]) - 1;
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                return true;
            }

            if (graveIndex < 0 || graveIndex >= playerGraves.size()) {
                player.sendMessage(ChatColor.RED + "Invalid grave number! You have " + playerGraves.size() + " graves.");
                return true;
            }

            Location graveLoc = playerGraves.get(graveIndex);
            // The number is passed back as 1-based so that the header matches what the player
            // typed.
            showGraveInfo(player, graveLoc, graveIndex + 1);
            return true;

        } else if (args[0].equalsIgnoreCase("remove") && args.length > 1) {
            // Allow players to manually remove graves from their list
            List<Location> playerGraves = plugin.getPlayerGraves().get(playerUUID);

            if (playerGraves == null || playerGraves.isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "You don't have any active graves.");
                return true;
            }

            int graveIndex;
            try {
                graveIndex = Integer.parseInt(args[1]) - 1;
            } catch (NumberFormatException e) {
                player.sendMessage(ChatColor.RED + "Please enter a valid number!");
                return true;
            }

            if (graveIndex < 0 || graveIndex >= playerGraves.size()) {
                player.sendMessage(ChatColor.RED + "Invalid grave number! You have " + playerGraves.size() + " graves.");
                return true;
            }

            // Remove the grave from tracking
            if (plugin.forceRemoveGrave(playerUUID, graveIndex)) {
                // The plugin is given the owner and the 0-based list index, not the location, so
                // it works on the same list position checked above.
                player.sendMessage(ChatColor.GREEN + "Grave #" + (graveIndex + 1) + " has been removed from your list.");
            } else {
                player.sendMessage(ChatColor.RED + "Failed to remove grave. Please try again.");
            }
            return true;

        } else if (args[0].equalsIgnoreCase("clean")) {
            // Cleanup is admin-only and also needs a player sender, because it comes after the
            // player check, unlike reload and cleanholograms.
            if (!player.hasPermission("gravelootz.admin")) {
                player.sendMessage(ChatColor.RED + "You don't have permission to clean graves!");
                return true;
            }

            // The number shown is whatever count the plugin's cleanup returns.
            int cleaned = plugin.cleanupGraves();
            player.sendMessage(ChatColor.GREEN + "Cleaned up " + cleaned + " invalid graves and holograms.");
            return true;

        } else if (args[0].equalsIgnoreCase("help")) {
            sendHelpMessage(player);
            return true;

        } else {
            // Any unrecognized subcommand also shows help instead of an error.
            sendHelpMessage(player);
            return true;
        }
    }

    /**
     * Builds a fresh list on each call by scanning every tracked grave, with one timestamp taken
     * for the whole scan so all graves are measured against the same moment.
     */
    private List<Location> getPublicGraves() {
        List<Location> publicGraves = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        int publicAccessTime = plugin.getConfig().getInt("public-access-time", 60);

        for (Location graveLoc : plugin.getGraves().keySet()) {
            // A grave with no creation time never counts as public here.
            if (plugin.getGraveTimes().containsKey(graveLoc)) {
                long createTime = plugin.getGraveTimes().get(graveLoc);
                long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTime - createTime);

                // With a threshold of 0 or less, every grave that has a creation time passes,
                // because age is never negative for past timestamps.
                if (ageMinutes >= publicAccessTime) {
                    publicGraves.add(graveLoc);
                }
            }
        }

        return publicGraves;
    }

    /**
     * Prints the details of one grave; graveNumber is only used for the header.
     */
    private void showGraveInfo(Player player, Location graveLoc, int graveNumber) {
        player.sendMessage(ChatColor.GOLD + "==== Grave #" + graveNumber + " Info ====");
        player.sendMessage(ChatColor.YELLOW + "Location: " + ChatColor.WHITE +
                "X: " + graveLoc.getBlockX() +
                ", Y: " + graveLoc.getBlockY() +
                ", Z: " + graveLoc.getBlockZ());
        player.sendMessage(ChatColor.YELLOW + "World: " + ChatColor.WHITE + graveLoc.getWorld().getName());

        // Age, expiry, pause and public access lines appear only when a creation time was
        // recorded.
        if (plugin.getGraveTimes().containsKey(graveLoc)) {
            long createTime = plugin.getGraveTimes().get(graveLoc);
            long currentTime = System.currentTimeMillis();
            long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTime - createTime);

            player.sendMessage(ChatColor.YELLOW + "Age: " + ChatColor.WHITE + ageMinutes + " minutes");

            // Check expiration
            int expirationTime = plugin.getConfig().getInt("grave-expiration-time", 30);
            // As in the listing, an expiration time of 0 or less hides both the expiry line and
            // the pause status.
            if (expirationTime > 0) {
                long remainingMinutes = expirationTime - ageMinutes;
                if (remainingMinutes > 0) {
                    player.sendMessage(ChatColor.YELLOW + "Expires in: " + ChatColor.GREEN + remainingMinutes + " minutes");
                } else {
                    player.sendMessage(ChatColor.YELLOW + "Status: " + ChatColor.RED + "EXPIRED");
                }

                // Check timer pause status
                if (plugin.isPauseTimerOffline()) {
                    // The player running the command is online, but the check goes through the
                    // plugin's own online set, so its answer depends on how that set is kept.
                    boolean isOnline = plugin.getOnlinePlayers().contains(player.getUniqueId());
                    if (!isOnline) {
                        player.sendMessage(ChatColor.BLUE + "Timer is currently paused (you're offline)");
                    } else {
                        player.sendMessage(ChatColor.GREEN + "Timer is running (you're online)");
                    }
                }
            }

            // Check public access
            int publicAccessTime = plugin.getConfig().getInt("public-access-time", 60);
            // With a threshold of 0 or less, the public access line is left out, while
            // getPublicGraves would still treat such graves as public.
            if (publicAccessTime > 0) {
                long timeUntilPublic = publicAccessTime - ageMinutes;
                if (timeUntilPublic > 0) {
                    player.sendMessage(ChatColor.YELLOW + "Public access in: " + ChatColor.GOLD + timeUntilPublic + " minutes");
                } else {
                    player.sendMessage(ChatColor.YELLOW + "Public access: " + ChatColor.AQUA + "AVAILABLE");
                }
            }
        }

        // Teleport cost info
        if (plugin.hasEconomy()) {
            // The cost line and the affordability check appear only for a cost above 0.
            double cost = plugin.getTeleportCost();
            if (cost > 0) {
                player.sendMessage(ChatColor.YELLOW + "Teleport cost: " + ChatColor.WHITE + "$" + cost);

                // "Can afford" uses the same comparison as the tp branch, so a balance equal to
                // the cost passes.
                double balance = plugin.getBalance(player);
                if (balance >= cost) {
                    player.sendMessage(ChatColor.GREEN + "You can afford to teleport (Balance: $" + String.format("%.2f", balance) + ")");
                } else {
                    player.sendMessage(ChatColor.RED + "You cannot afford to teleport (Balance: $" + String.format("%.2f", balance) + ")");
                }
            }
        }
    }

    /**
     * Returns the first candidate that has two free blocks, or null; the caller treats null as a
     * failed teleport.
     */
    private Location findSafeLocation(Location graveLoc) {
        // Try the spot directly above the grave first
        Location safeLoc = graveLoc.clone().add(0, 1, 0);

        // clone() is needed because Location.add changes the location in place and would otherwise
        // move the stored grave location.
        if (isSafeLocation(safeLoc)) {
            return safeLoc;
        }

        // Try nearby locations
        for (int x = -1; x <= 1; x++) {
            // Checks the 3x3 square one block above the grave, row by row from x = -1; the centre
            // cell repeats the first check.
            for (int z = -1; z <= 1; z++) {
                Location testLoc = graveLoc.clone().add(x, 1, z);
                if (isSafeLocation(testLoc)) {
                    return testLoc;
                }
            }
        }

        // Only spots at the grave's height plus one are tried; no other height is searched.
        return null;
    }

    private boolean isSafeLocation(Location loc) {
        // Both the feet block and the head block above it must be air for a spot to be accepted;
        // solid ground below is not checked.
        return loc.getBlock().getType().isAir() &&
                loc.clone().add(0, 1, 0).getBlock().getType().isAir();
    }

    /**
     * The lines shown depend on permissions, so players see only the subcommands they can use,
     * with economy and timing details added at the end.
     */
    private void sendHelpMessage(Player player) {
        player.sendMessage(ChatColor.GOLD + "==== GraveLootZ Commands ====");
        player.sendMessage(ChatColor.YELLOW + "/graves" + ChatColor.WHITE + " - List your active graves");
        player.sendMessage(ChatColor.YELLOW + "/graves info <number>" + ChatColor.WHITE + " - Show detailed grave information");
        player.sendMessage(ChatColor.YELLOW + "/graves public" + ChatColor.WHITE + " - List graves open to public access");
        player.sendMessage(ChatColor.YELLOW + "/graves remove <number>" + ChatColor.WHITE + " - Manually remove a grave from your list");

        // The tp line is hidden without the teleport permission, matching the check in the tp
        // branch.
        if (player.hasPermission("gravelootz.teleport")) {
            String tpHelp = "/graves tp <number>" + ChatColor.WHITE + " - Teleport to a grave";
            if (plugin.hasEconomy() && plugin.getTeleportCost() > 0) {
                tpHelp += " (Cost: $" + plugin.getTeleportCost() + ")";
            }
            player.sendMessage(ChatColor.YELLOW + tpHelp);
        }

        // These four admin lines include reload and cleanholograms, which also work from the
        // console.
        if (player.hasPermission("gravelootz.admin")) {
            player.sendMessage(ChatColor.YELLOW + "/graves list" + ChatColor.WHITE + " - List all graves on server (Admin)");
            player.sendMessage(ChatColor.YELLOW + "/graves clean" + ChatColor.WHITE + " - Clean up invalid graves (Admin)");
            player.sendMessage(ChatColor.YELLOW + "/graves cleanholograms" + ChatColor.WHITE + " - Remove all hologram armor stands (Admin)");
            player.sendMessage(ChatColor.YELLOW + "/graves reload" + ChatColor.WHITE + " - Reload plugin configuration (Admin)");
        }

        player.sendMessage(ChatColor.YELLOW + "/graves help" + ChatColor.WHITE + " - Show this help message");

        // Economy info
        if (plugin.hasEconomy()) {
            // The balance is read on every help request while an economy is present.
            double balance = plugin.getBalance(player);
            player.sendMessage(ChatColor.GRAY + "Your balance: $" + String.format("%.2f", balance));
        }

        // The public access note is left out when the threshold is 0 or less.
        int publicAccessTime = plugin.getConfig().getInt("public-access-time", 60);
        if (publicAccessTime > 0) {
            player.sendMessage(ChatColor.GRAY + "Graves become public after " + publicAccessTime + " minutes");
        }
    }
}
