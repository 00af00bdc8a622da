/*
 * Keeps a dead player's drops in one or two chests placed at or near the death spot, and tracks
 * each chest location in parallel maps keyed by block location: owner, start time, offline
 * timestamp, label text and a floating armor-stand label. Death, join, quit and interact events
 * feed these maps. A one-minute timer expires chests and a ten-second timer rewrites the labels
 * with the remaining time. Grave creation, expiry, emptying and the removal methods call
 * saveGraveData, which rewrites graves.yml; onEnable reads that file back. Optional Vault economy
 * is reached by reflection, and public methods expose the maps and economy calls to GravesCommand.
 */
package com.Welbetix.gravelootz;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class GraveLootZ extends JavaPlugin implements Listener {
    
    /**
     * Owner of each grave chest, keyed by the chest's block location; a two-chest grave has one
     * entry per chest. Keys are block-aligned locations from getBlock().getLocation(), so lookups
     * with a clicked block's location match.
     */
    private Map<Location, UUID> graves = new HashMap<>();
    /**
     * Start time in epoch milliseconds for each chest. onPlayerJoin moves it forward by the time
     * the owner was offline, so it is an adjusted start rather than the real creation time.
     */
    private Map<Location, Long> graveTimes = new HashMap<>();
    /**
     * Epoch milliseconds at which the owner last quit. It is absent or 0 while no pause is
     * pending, and onPlayerJoin consumes and removes it.
     */
    private Map<Location, Long> graveOfflineTime = new HashMap<>(); // Track when player went offline
    /**
     * Label text with %player% already replaced by the owner's name.
     */
    private Map<Location, String> graveMessages = new HashMap<>();
    /**
     * Label entities keyed by chest location. createGrave adds one only for the primary chest, but
     * loadGraveData creates one for every loaded chest.
     */
    private Map<Location, ArmorStand> graveHolograms = new HashMap<>();
    /**
     * Per-owner lists used for index-based removal. createGrave appends only the primary chest,
     * while loadGraveData appends every loaded chest location, second chests included.
     */
    private Map<UUID, List<Location>> playerGraves = new HashMap<>();
    /**
     * Seeded in onEnable and kept in step by join and quit. checkGraves and updateHolograms read
     * it to decide whether a grave's timer is paused.
     */
    private Set<UUID> onlinePlayers = new HashSet<>(); // Track online players
    
    private boolean usePermissions;
    private boolean protectGraves;
    private boolean showDeathMessages;
    private boolean showGraveLocations;
    private boolean sendCompassOnDeath;
    /**
     * Minutes until a chest expires; zero or less turns checkGraves into a no-op.
     */
    private int expirationTime;
    private boolean dropItemsOnExpire;
    private String graveMessage;
    private boolean pauseTimerOffline;
    
    // Economy
    private boolean enableEconomy;
    /**
     * Only stored and returned here; callers do the charging through chargePlayer.
     */
    private double teleportCost;
    
    // Vault Economy using reflection
    private Object economy = null;
    
    // Data file
    private File dataFile;
    /**
     * Loaded from graves.yml by setupDataFile and rewritten whole by saveGraveData.
     */
    private FileConfiguration dataConfig;
    
    @Override
    public void onEnable() {
        // Save default config
        saveDefaultConfig();
        // loadConfig must run before the rest of onEnable, since enableEconomy and enableHolograms
        // decide which setup steps and timers follow.
        loadConfig();
        
        // Setup data file
        setupDataFile();
        
        // Setup economy if enabled
        if (enableEconomy) {
            setupEconomy();
        }
        
        // Load graves from file
        loadGraveData();
        
        // Register events
        Bukkit.getPluginManager().registerEvents(this, this);
        
        // Register commands
        getCommand("graves").setExecutor(new GravesCommand(this));
        
        // Start tasks
        Bukkit.getScheduler().runTaskTimer(this, this::checkGraves, 1200L, 1200L); // Every minute
        // checkGraves runs every 1200 ticks, one minute at 20 ticks per second. The label timer is
        // scheduled only when holograms are enabled at startup; enabling them with a later reload
        // does not start it.
        if (enableHolograms) {
            Bukkit.getScheduler().runTaskTimer(this, this::updateHolograms, 200L, 200L); // Every 10 seconds
        }
        
        // Initialize online players
        for (Player player : Bukkit.getOnlinePlayers()) {
            // Covers players already connected when the plugin is enabled on a running server,
            // since no join event fires for them.
            onlinePlayers.add(player.getUniqueId());
        }
        
        getLogger().info("GraveLootZ has been enabled!");
        // economy is non-null only if setupEconomy found a registered Vault provider.
        if (economy != null) {
            getLogger().info("Economy support enabled with Vault!");
        } else if (enableEconomy) {
            getLogger().warning("Economy enabled in config but Vault not found!");
        }
    }
    
    /**
     * Labels are despawned before saving because they are non-persistent entities; loadGraveData
     * recreates them from the saved graves on the next enable.
     */
    @Override
    public void onDisable() {
        // Remove all holograms
        for (ArmorStand hologram : graveHolograms.values()) {
            if (hologram != null && !hologram.isDead()) {
                hologram.remove();
            }
        }
        graveHolograms.clear();
        
        // Save grave data
        saveGraveData();
        
        getLogger().info("GraveLootZ has been disabled!");
    }
    
    /**
     * Looks up Vault's Economy class by name, so the plugin loads without Vault on the classpath,
     * then asks the services manager for a registered provider. Each failure path turns
     * enableEconomy off, so hasEconomy returns false afterward.
     */
    private void setupEconomy() {
        if (!enableEconomy) return;
        
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            getLogger().warning("Economy enabled but Vault plugin not found! Economy features disabled.");
            enableEconomy = false;    
            return;
        }
        
        try {
            // Use reflection to access Vault API
            Class<?> economyClass = Class.forName("net.milkbowl.vault.economy.Economy");
            RegisteredServiceProvider<?> rsp = getServer().getServicesManager().getRegistration(economyClass);
            if (rsp == null) {
                getLogger().warning("Economy enabled but no economy plugin found! Economy features disabled.");
                enableEconomy = false;
                return;
            }
            // The provider is stored untyped; every later economy call resolves its methods by
            // reflection.
            economy = rsp.getProvider();
        } catch (ClassNotFoundException e) {
            getLogger().warning("Economy enabled but Vault classes not found! Economy features disabled.");
            enableEconomy = false;
            economy = null;
        }
    }
    
    private void setupDataFile() {
        // Placed in the plugin data folder, which exists once saveDefaultConfig has written
        // config.yml.
        dataFile = new File(getDataFolder(), "graves.yml");
        if (!dataFile.exists()) {
            try {
                dataFile.createNewFile();
            } catch (IOException e) {
                // A failure is only logged, and loading of the configuration still proceeds.
                getLogger().severe("Could not create graves.yml file!");
            }
        }
        dataConfig = YamlConfiguration.loadConfiguration(dataFile);
    }
    
    /**
     * Rebuilds the whole graves section from the in-memory maps and writes the file synchronously
     * on the calling thread.
     */
    private void saveGraveData() {
        try {
            // Clearing first drops sections for chests removed since the last save; without it,
            // their old entries would stay in the file.
            dataConfig.set("graves", null); // Clear old data
            
            for (Map.Entry<Location, UUID> entry : graves.entrySet()) {
                Location loc = entry.getKey();
                UUID playerUUID = entry.getValue();
                // Keys follow locationToString, giving one section per chest block. World and
                // coordinates are also stored as separate fields, and loadGraveData reads those
                // instead of parsing the key.
                String path = "graves." + locationToString(loc);
                
                dataConfig.set(path + ".owner", playerUUID.toString());
                dataConfig.set(path + ".createTime", graveTimes.get(loc));
                // 0 means no pending offline pause.
                dataConfig.set(path + ".offlineTime", graveOfflineTime.getOrDefault(loc, 0L));
                dataConfig.set(path + ".message", graveMessages.get(loc));
                dataConfig.set(path + ".world", loc.getWorld().getName());
                dataConfig.set(path + ".x", loc.getBlockX());
                dataConfig.set(path + ".y", loc.getBlockY());
                dataConfig.set(path + ".z", loc.getBlockZ());
            }
            
            dataConfig.save(dataFile);
        } catch (IOException e) {
            getLogger().severe("Could not save grave data: " + e.getMessage());
        }
    }
    
    private void loadGraveData() {
        if (!dataConfig.contains("graves")) return;
        
        // Only the direct children of graves are read, one per chest.
        Set<String> graveKeys = dataConfig.getConfigurationSection("graves").getKeys(false);
        
        for (String key : graveKeys) {
            String path = "graves." + key;
            
            try {
                String worldName = dataConfig.getString(path + ".world");
                World world = Bukkit.getWorld(worldName);
                // Entries in unloaded worlds are skipped and so are absent from the next save,
                // because saveGraveData writes only what is in memory.
                if (world == null) continue;
                
                int x = dataConfig.getInt(path + ".x");
                int y = dataConfig.getInt(path + ".y");
                int z = dataConfig.getInt(path + ".z");
                // Chests broken while the plugin was off fail the chest check that follows and are
                // likewise not restored.
                Location loc = new Location(world, x, y, z);
                
                // Check if chest still exists
                if (loc.getBlock().getType() != Material.CHEST) continue;
                
                // A missing or malformed owner throws here; the catch below logs it and skips only
                // that entry.
                UUID ownerUUID = UUID.fromString(dataConfig.getString(path + ".owner"));
                long createTime = dataConfig.getLong(path + ".createTime");
                long offlineTime = dataConfig.getLong(path + ".offlineTime", 0L);
                String message = dataConfig.getString(path + ".message");
                
                // Add to maps
                graves.put(loc, ownerUUID);
                graveTimes.put(loc, createTime);
                graveOfflineTime.put(loc, offlineTime);
                graveMessages.put(loc, message);
                
                // Every loaded chest, including the second chest of a two-chest grave, is appended
                // to the owner's list.
                playerGraves.putIfAbsent(ownerUUID, new ArrayList<>());
                playerGraves.get(ownerUUID).add(loc);
                
            } catch (Exception e) {
                getLogger().warning("Failed to load grave: " + key + " - " + e.getMessage());
            }
        }
        
        getLogger().info("Loaded " + graves.size() + " graves from data file.");
        
        // Create holograms for loaded graves
        if (enableHolograms) {
            // Labels are spawned 20 ticks later, one second, instead of during enable. Each loaded
            // chest location gets its own label, second chests included.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                int hologramsCreated = 0;
                for (Map.Entry<Location, UUID> entry : graves.entrySet()) {
                    Location graveLoc = entry.getKey();
                    UUID ownerUUID = entry.getValue();
                    
                    if (!graveHolograms.containsKey(graveLoc)) {
                        String ownerName = Bukkit.getOfflinePlayer(ownerUUID).getName();
                        if (ownerName == null) ownerName = "Unknown";
                        // The stored message is used whenever its key exists; the template filled
                        // with the owner's current name is only a fallback for a missing key.
                        String message = graveMessages.getOrDefault(graveLoc, graveMessage.replace("%player%", ownerName));
                        
                        createHologram(graveLoc, message, ownerName);
                        hologramsCreated++;
                    }
                }
                if (hologramsCreated > 0) {
                    getLogger().info("Created " + hologramsCreated + " holograms for loaded graves.");
                }
            }, 20L);
        }
    }
    
    /**
     * Example: world "world" at 10, 64, -5 gives "world_10_64_-5".
     */
    private String locationToString(Location loc) {
        return loc.getWorld().getName() + "_" + loc.getBlockX() + "_" + loc.getBlockY() + "_" + loc.getBlockZ();
    }
    
    /**
     * Every setting is read with a default, so a missing key never fails. Color codes written with
     * & in grave-message are converted once here.
     */
    private void loadConfig() {
        usePermissions = getConfig().getBoolean("use-permissions", false);
        protectGraves = getConfig().getBoolean("protect-graves", true);
        showDeathMessages = getConfig().getBoolean("show-death-messages", true);
        showGraveLocations = getConfig().getBoolean("show-grave-locations", true);
        sendCompassOnDeath = getConfig().getBoolean("send-compass-on-death", true);
        expirationTime = getConfig().getInt("grave-expiration-time", 30);
        dropItemsOnExpire = getConfig().getBoolean("drop-items-on-expire", true);
        graveMessage = ChatColor.translateAlternateColorCodes('&', 
            getConfig().getString("grave-message", "&8[&6%player%'s Grave&8]"));
        pauseTimerOffline = getConfig().getBoolean("pause-timer-when-offline", true);
        
        // Economy settings
        enableEconomy = getConfig().getBoolean("economy.enabled", false);
        teleportCost = getConfig().getDouble("economy.teleport-cost", 10.0);
		
		// Public access and hologram settings
        publicAccessTime = getConfig().getInt("public-access-time", 60);
        enableHolograms = getConfig().getBoolean("holograms.enabled", true);
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        onlinePlayers.add(event.getPlayer().getUniqueId());
        
        // Check if this player has graves and pause/resume their timers
        if (pauseTimerOffline) {
            UUID playerUUID = event.getPlayer().getUniqueId();
            long currentTime = System.currentTimeMillis();
            
            // Scans all chests rather than playerGraves, so second chests are shifted too.
            for (Location graveLoc : graves.keySet()) {
                if (graves.get(graveLoc).equals(playerUUID)) {
                    // Add the time they were offline to their grave timer
                    long offlineTime = graveOfflineTime.getOrDefault(graveLoc, 0L);
                    // Example: a chest started at minute 0, the owner quit at minute 10 and
                    // rejoins at minute 30. The start moves to minute 20, so the chest is again 10
                    // minutes old and the 20 offline minutes never count.
                    if (offlineTime > 0) {
                        long pausedDuration = currentTime - offlineTime;
                        graveTimes.put(graveLoc, graveTimes.get(graveLoc) + pausedDuration);
                        // Removing the timestamp stops the next quit from being measured against
                        // an old one, and checkGraves then subtracts nothing.
                        graveOfflineTime.remove(graveLoc); // Clear offline time
                    }
                }
            }
        }
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        onlinePlayers.remove(event.getPlayer().getUniqueId());
        
        // Track when player went offline for their graves
        if (pauseTimerOffline) {
            UUID playerUUID = event.getPlayer().getUniqueId();
            long currentTime = System.currentTimeMillis();
            
            for (Location graveLoc : graves.keySet()) {
                if (graves.get(graveLoc).equals(playerUUID)) {
                    // Overwrites any earlier timestamp. With pausing on, checkGraves freezes the
                    // chest's age at this moment until the next join.
                    graveOfflineTime.put(graveLoc, currentTime);
                }
            }
        }
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        
        // Check permissions if enabled
        if (usePermissions && !player.hasPermission("gravelootz.use")) {
            return;
        }
        
        // Check disabled worlds
        List<String> disabledWorlds = getConfig().getStringList("disabled-worlds");
        // The list is read from config on every death, so a reload changes it without loadConfig
        // being involved.
        if (disabledWorlds.contains(player.getWorld().getName())) {
            return;
        }
        
        // Check if player has items to drop (none where keep-inventory is on)
        if (event.getKeepInventory() || isInventoryEmpty(player)) {
            // Deaths that keep inventory, or with nothing in main slots, armor or offhand, leave
            // the event untouched.
            return;
        }
        
        // Create grave
        createGrave(player, event);
        
        // Cancel the death drop
        event.setKeepInventory(false);
    }
    
    /**
     * Checks storage contents, then armor and offhand separately, and returns false at the first
     * non-air stack.
     */
    private boolean isInventoryEmpty(Player player) {
        for (ItemStack item : player.getInventory().getContents()) {
            if (item != null && item.getType() != Material.AIR) {
                return false;
            }
        }
        for (ItemStack armor : player.getInventory().getArmorContents()) {
            if (armor != null && armor.getType() != Material.AIR) {
                return false;
            }
        }
        ItemStack offhand = player.getInventory().getItemInOffHand();
        if (offhand != null && offhand.getType() != Material.AIR) {
            return false;
        }
        return true;
    }

	/**
	 * Turns the event's drop list into chest contents, so the grave holds what the server was
	 * about to drop. The drop list is emptied before any chest is placed; after that, every stack
	 * is either in a chest or dropped by this method.
	 */
	private void createGrave(Player player, PlayerDeathEvent event) {
    // Snapping to the block location keeps grave keys block-aligned, matching what onChestInteract
    // gets from a clicked block.
    Location deathLoc = player.getLocation().getBlock().getLocation();
    Location graveLoc = findSuitableLocation(deathLoc);
    
    // Returning before the drop list is touched leaves the drops to fall normally.
    if (graveLoc == null) {
        player.sendMessage(ChatColor.RED + "Failed to create a grave! Your items dropped normally.");
        return;
    }
    
    // Collect all items from drops
    List<ItemStack> allItems = new ArrayList<>();
    for (ItemStack drop : event.getDrops()) {
        if (drop != null && drop.getType() != Material.AIR) {
            allItems.add(drop.clone());
        }
    }
    
    // Clear the event drops so items don't drop normally
    event.getDrops().clear();
    
    // Reached when every drop was null or air; the list is already cleared, so nothing falls.
    if (allItems.isEmpty()) {
        return;
    }
    
    // Create primary chest at the found location
    Block primaryBlock = graveLoc.getBlock();
    // Whatever replaceable block stood here is overwritten. A single chest holds 27 slots.
    primaryBlock.setType(Material.CHEST);
    Chest primaryChest = (Chest) primaryBlock.getState();
    Inventory primaryInv = primaryChest.getInventory();
    
    // Try to fit items in primary chest
    List<ItemStack> remainingItems = new ArrayList<>();
    for (ItemStack item : allItems) {
        // addItem merges into partial stacks and returns whatever did not fit.
        HashMap<Integer, ItemStack> leftover = primaryInv.addItem(item);
        if (!leftover.isEmpty()) {
            remainingItems.addAll(leftover.values());
        }
    }
    
    // If there are remaining items, create a second chest
    Location secondaryLoc = null;
    if (!remainingItems.isEmpty()) {
        // The second chest goes directly above the first, 1 block away. That is within the 2-block
        // radius checkGraveEmpty and forceRemoveGrave use to find the pair.
        secondaryLoc = graveLoc.clone().add(0, 1, 0); // Place second chest above first
        Block secondaryBlock = secondaryLoc.getBlock();
        
        // Check if we can place the second chest
        if (secondaryBlock.getType() == Material.AIR || 
            secondaryBlock.getType() == Material.GRASS_BLOCK || 
            secondaryBlock.getType() == Material.DIRT ||
            secondaryBlock.getType() == Material.SAND ||
            secondaryBlock.getType() == Material.GRAVEL) {
            
            secondaryBlock.setType(Material.CHEST);
            Chest secondaryChest = (Chest) secondaryBlock.getState();
            Inventory secondaryInv = secondaryChest.getInventory();
            
            // Add remaining items to second chest
            List<ItemStack> overflowItems = new ArrayList<>();
            for (ItemStack item : remainingItems) {
                HashMap<Integer, ItemStack> leftover = secondaryInv.addItem(item);
                if (!leftover.isEmpty()) {
                    overflowItems.addAll(leftover.values());
                }
            }
            
            // If still some items left (shouldn't normally happen), drop them
            if (!overflowItems.isEmpty()) {
                player.sendMessage(ChatColor.YELLOW + "Some items couldn't fit in the graves and were dropped nearby!");
                for (ItemStack overflow : overflowItems) {
                    // Overflow is dropped two blocks up, above the second chest.
                    graveLoc.getWorld().dropItemNaturally(graveLoc.clone().add(0, 2, 0), overflow);
                }
            }
        } else {
            // Can't place second chest, drop remaining items
            player.sendMessage(ChatColor.YELLOW + "Could not create second chest. Some items were dropped nearby!");
            for (ItemStack remaining : remainingItems) {
                // Without a second chest, leftovers are dropped one block up, where that chest
                // would have gone.
                graveLoc.getWorld().dropItemNaturally(graveLoc.clone().add(0, 1, 0), remaining);
            }
            secondaryLoc = null;
        }
    }
    
    // Register the graves
    String playerName = player.getName();
    UUID playerUUID = player.getUniqueId();
    
    // Both chests share one owner and start time, but checkGraves expires each one separately.
    graves.put(graveLoc, playerUUID);
    graveTimes.put(graveLoc, System.currentTimeMillis());
    
    if (secondaryLoc != null) {
        graves.put(secondaryLoc, playerUUID);
        graveTimes.put(secondaryLoc, System.currentTimeMillis());
    }
    
    String formattedMessage = graveMessage.replace("%player%", playerName);
    graveMessages.put(graveLoc, formattedMessage);
    if (secondaryLoc != null) {
        graveMessages.put(secondaryLoc, formattedMessage);
    }
    
    playerGraves.putIfAbsent(playerUUID, new ArrayList<>());
    // Only the primary chest is listed for the owner, so forceRemoveGrave indices count deaths
    // rather than chests; the second chest is found by its distance from the first.
    playerGraves.get(playerUUID).add(graveLoc);
    
    // Handle hologram creation/removal based on config
    if (enableHolograms) {
        // Create hologram above the primary chest
        String chestInfo = (secondaryLoc != null) ? " (2 Chests)" : "";
        // The label sits over the primary chest only. createHologram is called again further down
        // with the same text; because it first removes any label at that spot, one armor stand
        // remains.
        createHologram(graveLoc, formattedMessage + chestInfo, playerName);
    } else {
        // Remove any existing holograms at the grave locations if holograms are disabled
        removeHologramForLocation(graveLoc);
        if (secondaryLoc != null) {
            removeHologramForLocation(secondaryLoc);
        }
    }
    
    // Send messages
    if (showDeathMessages) {
        String chestInfo = (secondaryLoc != null) ? " across 2 chests" : " in a chest";
        player.sendMessage(ChatColor.GOLD + "Your items have been stored" + chestInfo + "!");
        // Counts stacks, not items: 64 cobblestone and one sword report 2.
        player.sendMessage(ChatColor.GRAY + "Items stored: " + allItems.size());
        
        if (showGraveLocations) {
            player.sendMessage(ChatColor.YELLOW + "Grave location: " + 
                ChatColor.WHITE + "X: " + graveLoc.getBlockX() + 
                ", Y: " + graveLoc.getBlockY() + 
                ", Z: " + graveLoc.getBlockZ());
        }
        
        // Shows the configured minutes; real expiry comes later when offline time is paused.
        if (expirationTime > 0) {
            String timerMessage = pauseTimerOffline ? " (timer pauses when you're offline)" : "";
            player.sendMessage(ChatColor.YELLOW + "Your grave will expire in " + 
                ChatColor.WHITE + expirationTime + ChatColor.YELLOW + " minutes." + timerMessage);
        }
    }
    
    if (enableHolograms) {
        String chestInfo = (secondaryLoc != null) ? " (2 Chests)" : "";
        createHologram(graveLoc, formattedMessage + chestInfo, playerName);
    }
    
    // Give compass if enabled
    if (sendCompassOnDeath) {
        Material compassType = Material.COMPASS;
        try {
            // valueOf throws IllegalArgumentException when the running server has no such
            // material, which leaves the plain compass.
            compassType = Material.valueOf("LODESTONE_COMPASS");
        } catch (IllegalArgumentException e) {
            // Fall back to regular compass if lodestone doesn't exist
        }
        
        ItemStack compass = new ItemStack(compassType);
        ItemMeta meta = compass.getItemMeta();
        meta.setDisplayName(ChatColor.GOLD + "Grave Finder");
        List<String> lore = new ArrayList<>();
        lore.add(ChatColor.GRAY + "Points to your most recent grave");
        lore.add(ChatColor.YELLOW + "X: " + graveLoc.getBlockX() + 
                ", Y: " + graveLoc.getBlockY() + 
                ", Z: " + graveLoc.getBlockZ());
        if (secondaryLoc != null) {
            lore.add(ChatColor.AQUA + "Two-Chest Grave");
        }
        lore.add(ChatColor.GRAY + "World: " + graveLoc.getWorld().getName());
        meta.setLore(lore);
        
        // Set lodestone data if it's actually a lodestone compass
        try {
            // Lodestone data is set by reflection only when the meta's implementation class is the
            // compass meta, so servers without CompassMeta skip it. Tracked is set to false so the
            // compass points at the grave without a lodestone block there.
            if (meta.getClass().getSimpleName().equals("CraftMetaCompass")) {
                Class<?> compassMetaClass = Class.forName("org.bukkit.inventory.meta.CompassMeta");
                if (compassMetaClass.isInstance(meta)) {
                    java.lang.reflect.Method setLodestone = compassMetaClass.getMethod("setLodestone", Location.class);
                    java.lang.reflect.Method setTracked = compassMetaClass.getMethod("setLodestoneTracked", boolean.class);
                    setLodestone.invoke(meta, graveLoc);
                    setTracked.invoke(meta, false);
                }
            }
        } catch (Exception e) {
            // Ignore reflection errors, just don't set lodestone data
        }
        
        compass.setItemMeta(meta);
        // Given one tick later, and only if the player is still online.
        Bukkit.getScheduler().runTaskLater(this, () -> {
            if (player.isOnline()) {
                player.getInventory().addItem(compass);
            }
        }, 1L);
    }
    
    // Save grave data to file
    saveGraveData();
}
    
    /**
     * Returns the first replaceable block found, or null; a null makes createGrave leave the drops
     * alone.
     */
    private Location findSuitableLocation(Location deathLoc) {
        // If player died in void, place grave at the first free spot in that column
        World world = deathLoc.getWorld();
        int minHeight = world.getMinHeight();
        
        // Below the world floor, the death spot cannot hold a chest, so the column is scanned
        // upward from y = 0 rather than from the world minimum. In worlds whose minimum is
        // negative, blocks below 0 are not tried.
        if (deathLoc.getY() < minHeight) {
            // Player died in void, find suitable location in the same column
            int x = deathLoc.getBlockX();
            int z = deathLoc.getBlockZ();
            
            // Scan upward from y=0
            for (int y = 0; y <= world.getMaxHeight(); y++) {
                Location checkLoc = new Location(world, x, y, z);
                if (canPlaceChest(checkLoc)) {
                    return checkLoc;
                }
            }
            
            // If somehow no good location found, force place at the top of the world
            return new Location(world, x, world.getMaxHeight() - 1, z);
        }
        
        // Normal case - player died above void
        if (canPlaceChest(deathLoc)) {
            return deathLoc;
        }
        
        // Search for nearby suitable location
        int radius = 5;
        // Searches shells of growing radius. For each r, only columns on the square's edge, where
        // |x| or |z| equals r, are tried, each at heights -r to r. For r = 1 that is 8 columns by
        // 3 heights, 24 blocks; radius 5 caps the search at 5 blocks each way.
        for (int r = 1; r <= radius; r++) {
            for (int x = -r; x <= r; x++) {
                for (int z = -r; z <= r; z++) {
                    if (Math.abs(x) == r || Math.abs(z) == r) {
                        for (int y = -r; y <= r; y++) {
                            Location checkLoc = deathLoc.clone().add(x, y, z);
                            if (canPlaceChest(checkLoc)) {
                                return checkLoc;
                            }
                        }
                    }
                }
            }
        }
        
        return null;
    }
    
    /**
     * Air, natural ground, small plants, snow and fluids count as replaceable. Anything else
     * rejects the spot, including an existing chest, so a new grave never overwrites another.
     */
    private boolean canPlaceChest(Location loc) {
        Block block = loc.getBlock();
        Material type = block.getType();
        
        // Check if it's air or other replaceable materials
        return type == Material.AIR || 
               type == Material.CAVE_AIR ||
               type == Material.GRASS_BLOCK ||
               type == Material.DIRT ||
               type == Material.SAND ||
               type == Material.GRAVEL ||
               type == Material.NETHERRACK ||
               type == Material.SOUL_SAND ||
               type == Material.SOUL_SOIL ||
               type == Material.CRIMSON_NYLIUM ||
               type == Material.WARPED_NYLIUM ||
               type == Material.BASALT ||
               type == Material.BLACKSTONE ||
               type == Material.SNOW ||
               type == Material.TALL_GRASS ||
               type == Material.SHORT_GRASS ||
               type == Material.LAVA ||
               type == Material.WATER;
    }
    
    @EventHandler
    public void onChestInteract(PlayerInteractEvent event) {
        if (!event.hasBlock() || event.getClickedBlock().getType() != Material.CHEST) {
            return;
        }
        
        Location chestLoc = event.getClickedBlock().getLocation();
        // The lookup relies on the clicked block's location being block-aligned, the same form
        // createGrave stores.
        if (!graves.containsKey(chestLoc)) {
            return;
        }
        
        Player player = event.getPlayer();
        UUID ownerUUID = graves.get(chestLoc);
        
        // Check if public access time has passed
        boolean isPublicAccess = false;
        // A chest becomes public once its adjusted age reaches publicAccessTime minutes; 0
        // disables this. toMinutes rounds down, so 59 minutes 59 seconds counts as 59.
        if (publicAccessTime > 0 && graveTimes.containsKey(chestLoc)) {
            long createTime = graveTimes.get(chestLoc);
            long currentTime = System.currentTimeMillis();
            long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTime - createTime);
            
            if (ageMinutes >= publicAccessTime) {
                isPublicAccess = true;
            }
        }
        
        // Check if player can access this grave
        if (protectGraves && !player.getUniqueId().equals(ownerUUID) && 
            !player.hasPermission("gravelootz.admin") && !isPublicAccess) {
            // Cancelling the event keeps the chest shut for anyone other than the owner, holders
            // of gravelootz.admin, or everyone once the chest is public. With protect-graves off,
            // this block never runs.
            event.setCancelled(true);
            
            if (publicAccessTime > 0) {
                long createTime = graveTimes.get(chestLoc);
                long currentTime = System.currentTimeMillis();
                long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(currentTime - createTime);
                // Example: publicAccessTime 60 and a chest 45 minutes old gives 15 minutes.
                long timeUntilPublic = publicAccessTime - ageMinutes;
                
                if (timeUntilPublic > 0) {
                    String ownerName = getServer().getOfflinePlayer(ownerUUID).getName();
                    player.sendMessage(ChatColor.RED + "This grave belongs to " + ownerName + "!");
                    player.sendMessage(ChatColor.YELLOW + "It will become public in " + timeUntilPublic + " minutes.");
                } else {
                    player.sendMessage(ChatColor.RED + "This grave doesn't belong to you!");
                }
            } else {
                player.sendMessage(ChatColor.RED + "This grave doesn't belong to you!");
            }
            return;
        }
        
        // If this is public access (not owner), announce it
        if (isPublicAccess && !player.getUniqueId().equals(ownerUUID)) {
            String ownerName = getServer().getOfflinePlayer(ownerUUID).getName();
            player.sendMessage(ChatColor.AQUA + "Accessing " + ownerName + "'s public grave.");
        }
        
        // Check if chest is empty after interaction
        if (player.getUniqueId().equals(ownerUUID)) {
            // The empty check runs once, one tick after the owner's click. Items taken later while
            // the chest stays open are noticed only at the owner's next click.
            Bukkit.getScheduler().runTaskLater(this, () -> {
                checkGraveEmpty(chestLoc, player);
            }, 1L);
        }
    }
    
    private void checkGraves() {
        if (expirationTime <= 0) return;
        
        long currentTime = System.currentTimeMillis();
        List<Location> expiredGraves = new ArrayList<>();
        
        // Each chest entry is aged on its own, so a two-chest grave can notify its owner twice
        // when both chests expire in the same run.
        for (Map.Entry<Location, Long> entry : graveTimes.entrySet()) {
            Location graveLoc = entry.getKey();
            long createTime = entry.getValue();
            UUID ownerUUID = graves.get(graveLoc);
            
            if (ownerUUID == null) continue;
            
            // Calculate effective age based on whether player is online or offline
            long effectiveAge;
            
            // With pausing on and the owner away, age is fixed at the quit time minus the start.
            // If no quit was recorded, age is 0, so the chest does not expire while the owner
            // stays offline.
            if (pauseTimerOffline && !onlinePlayers.contains(ownerUUID)) {
                // Player is offline and timer pauses - age is frozen at the moment they went offline
                long offlineSince = graveOfflineTime.getOrDefault(graveLoc, 0L);
                effectiveAge = offlineSince > 0 ? offlineSince - createTime : 0L;
            } else {
                // Player is online or timer doesn't pause - use real time
                long offlineAccumulated = graveOfflineTime.getOrDefault(graveLoc, 0L);
                // Otherwise age is the elapsed real time minus the stored offline value.
                // onPlayerJoin removes that value, so normally nothing is subtracted.
                effectiveAge = currentTime - createTime - offlineAccumulated;
                // Writes back the value just read, so a missing entry becomes an explicit 0.
                graveOfflineTime.put(graveLoc, offlineAccumulated);
            }
            
            long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(effectiveAge);
            
            // Example: with a 30-minute expiry, an online owner's chest started 31 minutes ago has
            // age 31 and expires.
            if (ageMinutes >= expirationTime) {
                expiredGraves.add(graveLoc);
                
                // Notify player if online
                Player owner = Bukkit.getPlayer(ownerUUID);
                if (owner != null && owner.isOnline()) {
                    owner.sendMessage(ChatColor.RED + "One of your graves has expired!");
                }
            }
        }
        
        // Remove expired graves
        for (Location graveLoc : expiredGraves) {
            // Removal runs after the scan because removeGrave edits graveTimes, the map the loop
            // above iterates.
            removeGrave(graveLoc, dropItemsOnExpire);
        }
        
        // Save if we removed any graves
        if (!expiredGraves.isEmpty()) {
            saveGraveData();
        }
    }
    
    /**
     * Deletes one chest location. It can drop the contents at the chest, then empties it and
     * replaces the block with air, removes its label, clears every map entry and prunes the
     * owner's list. If the block is no longer a chest, only the tracking data and label are
     * removed.
     */
    private void removeGrave(Location graveLoc, boolean dropItems) {
        Block block = graveLoc.getBlock();
        
        if (block.getType() == Material.CHEST) {
            Chest chest = (Chest) block.getState();
            Inventory inv = chest.getInventory();
            
            // Drop items if configured
            if (dropItems) {
                for (ItemStack item : inv.getContents()) {
                    if (item != null && item.getType() != Material.AIR) {
                        graveLoc.getWorld().dropItemNaturally(graveLoc, item);
                    }
                }
            }
            
            // Clear inventory and remove chest
            inv.clear();
            block.setType(Material.AIR);
        }
        
        // Remove hologram
        removeHologramForLocation(graveLoc);
        
        // Remove from maps
        UUID playerUUID = graves.get(graveLoc);
        graves.remove(graveLoc);
        graveTimes.remove(graveLoc);
        graveOfflineTime.remove(graveLoc);
        graveMessages.remove(graveLoc);
        
		// An owner whose last grave goes loses the list entirely, so playerGraves never keeps an
		// empty list.
		if (playerUUID != null && playerGraves.containsKey(playerUUID)) {
			playerGraves.get(playerUUID).remove(graveLoc);
			if (playerGraves.get(playerUUID).isEmpty()) {
				playerGraves.remove(playerUUID);
			}
		}
	}
    
/**
 * Set by loadConfig; createHologram and updateHolograms check it on each call.
 */
private boolean enableHolograms;
/**
 * Compared against the adjusted chest age in whole minutes.
 */
private int publicAccessTime; // Time in minutes before grave becomes public (0 = never)

/**
 * Spawns an invisible, gravity-free marker armor stand whose visible name is the label, centered
 * 1.5 blocks above the chest block. Any old label at the location is removed first, so repeated
 * calls keep one stand per key.
 */
private void createHologram(Location graveLoc, String message, String playerName) {
    if (!enableHolograms) return;
    
    // Remove existing hologram if any
    removeHologramForLocation(graveLoc);
    
    // Create hologram location slightly above the chest and centered
    Location hologramLoc = graveLoc.clone().add(0.5, 1.5, 0.5);
    
    // Create armor stand with hologram settings using Bukkit API
    ArmorStand hologram = (ArmorStand) graveLoc.getWorld().spawnEntity(hologramLoc, EntityType.ARMOR_STAND);
    
    // Configure hologram using Bukkit API (not MC classes!)
    hologram.setVisible(false);           // Invisible
    hologram.setGravity(false);           // No gravity/falling  
    hologram.setCanPickupItems(false);    // Can't pick up items
    hologram.setCustomNameVisible(true);  // Show name
    hologram.setCustomName(message);      // Set the message
    hologram.setMarker(true);             // Marker (no hitbox)
    hologram.setInvulnerable(true);       // Can't be damaged
    hologram.setPersistent(false);        // Don't save to file (we handle this)
    hologram.setBasePlate(false);         // No base plate
    hologram.setArms(false);              // No arms
    hologram.setCollidable(false);        // Can't collide
    
    // Store the hologram
    graveHolograms.put(graveLoc, hologram);
}

private void updateHolograms() {
    if (!enableHolograms) return;
    
    long currentTime = System.currentTimeMillis();
    // Entries to drop are collected and removed after the loop, so graveHolograms is never changed
    // while it is being iterated.
    List<Location> hologramsToRemove = new ArrayList<>();
    
    for (Map.Entry<Location, ArmorStand> entry : graveHolograms.entrySet()) {
        Location graveLoc = entry.getKey();
        ArmorStand hologram = entry.getValue();
        
        // Check if hologram is still valid
        if (hologram == null || hologram.isDead() || !graves.containsKey(graveLoc)) {
            hologramsToRemove.add(graveLoc);
            if (hologram != null && !hologram.isDead()) {
                hologram.remove();
            }
            continue;
        }
        
        // Check if chest still exists
        Block block = graveLoc.getBlock();
        // A chest broken by other means loses its tracking here without the file being rewritten;
        // the next save reflects the loss.
        if (block.getType() != Material.CHEST) {
            // Chest is gone but grave data exists - clean it up
            hologramsToRemove.add(graveLoc);
            hologram.remove();
            removeGraveDataOnly(graveLoc);
            continue;
        }
        
        // Update hologram with expiration info
        if (graveTimes.containsKey(graveLoc)) {
            UUID ownerUUID = graves.get(graveLoc);
            String ownerName = getServer().getOfflinePlayer(ownerUUID).getName();
            // Text is rebuilt from the template, not from graveMessages, so the " (2 Chests)"
            // suffix from createGrave is replaced at the first refresh.
            String baseMessage = graveMessage.replace("%player%", ownerName);
            
            String timeInfo = "";
            long createTime = graveTimes.get(graveLoc);
            long offlineAccumulated = graveOfflineTime.getOrDefault(graveLoc, 0L);
            
            // Calculate effective age (respecting offline pause)
            long effectiveAge;
            boolean isPaused = false;
            // Same age rule as checkGraves, so the label and the actual expiry agree.
            if (pauseTimerOffline && !onlinePlayers.contains(ownerUUID)) {
                effectiveAge = offlineAccumulated > 0 ? offlineAccumulated - createTime : 0L;
                isPaused = true;
            } else {
                effectiveAge = currentTime - createTime - offlineAccumulated;
            }
            
            long ageMinutes = TimeUnit.MILLISECONDS.toMinutes(effectiveAge);
            
            // Check expiration
            int expirationTime = getConfig().getInt("grave-expiration-time", 30);
            if (expirationTime > 0) {
                // Example: a 30-minute expiry and an age of 12 gives " [18m]". An age of 30 or
                // more shows EXPIRED until checkGraves removes the chest on its next run.
                long remainingMinutes = expirationTime - ageMinutes;
                if (remainingMinutes > 0) {
                    timeInfo = ChatColor.GREEN + " [" + remainingMinutes + "m]";
                    if (isPaused) {
                        timeInfo += ChatColor.BLUE + " (Paused)";
                    }
                } else {
                    timeInfo = ChatColor.RED + " [EXPIRED]";
                }
            }
            
            // Check if grave is public
            if (publicAccessTime > 0) {
                long timeUntilPublic = publicAccessTime - ageMinutes;
                if (timeUntilPublic <= 0) {
                    timeInfo += ChatColor.AQUA + " [PUBLIC]";
                } else if (timeUntilPublic <= 10) {
                    timeInfo += ChatColor.YELLOW + " [" + timeUntilPublic + "m to public]";
                }
            }
            
            hologram.setCustomName(baseMessage + timeInfo);
        }
    }
    
    // Clean up invalid holograms
    for (Location loc : hologramsToRemove) {
        graveHolograms.remove(loc);
    }
}

/**
 * Same map cleanup as removeGrave, but it leaves the block and any label entity alone; callers
 * handle the label.
 */
private void removeGraveDataOnly(Location graveLoc) {
    UUID playerUUID = graves.get(graveLoc);
    graves.remove(graveLoc);
    graveTimes.remove(graveLoc);
    graveOfflineTime.remove(graveLoc);
    graveMessages.remove(graveLoc);
    
    if (playerUUID != null && playerGraves.containsKey(playerUUID)) {
        playerGraves.get(playerUUID).remove(graveLoc);
        if (playerGraves.get(playerUUID).isEmpty()) {
            playerGraves.remove(playerUUID);
        }
    }
}

private void checkGraveEmpty(Location chestLoc, Player player) {
    Block block = chestLoc.getBlock();
    if (block.getType() != Material.CHEST) {
        // If chest is already gone, just clean up the data
        if (graves.containsKey(chestLoc)) {
            removeHologramForLocation(chestLoc);
            removeGraveDataOnly(chestLoc);
            saveGraveData();
        }
        return;
    }
    
    UUID graveOwner = graves.get(chestLoc);
    // Only the owner's opening triggers cleanup, and the label is removed at that point even when
    // items remain.
    if (graveOwner == null || !graveOwner.equals(player.getUniqueId())) {
        return;
    }
    
    // Remove hologram once the owner has opened the grave
    removeHologramForLocation(chestLoc);
    
    Chest chest = (Chest) block.getState();
    Inventory inv = chest.getInventory();
    
    // Check if inventory is empty
    boolean isEmpty = true;
    for (ItemStack item : inv.getContents()) {
        if (item != null && item.getType() != Material.AIR) {
            isEmpty = false;
            break;
        }
    }
    
    if (isEmpty) {
        // Check if there are other chests nearby for this grave
        boolean hasOtherChest = false;
        List<Location> emptyChestsToRemove = new ArrayList<>();
        emptyChestsToRemove.add(chestLoc);
        
        // Any other chest of the same owner within 2 blocks in the same world counts as part of
        // this grave, whether or not it came from the same death. The stacked second chest is 1
        // block away.
        for (Location otherLoc : graves.keySet()) {
            if (!otherLoc.equals(chestLoc) && 
                graves.get(otherLoc).equals(graveOwner) &&
                chestLoc.getWorld().equals(otherLoc.getWorld()) &&
                chestLoc.distance(otherLoc) <= 2.0) {
                
                Block otherBlock = otherLoc.getBlock();
                if (otherBlock.getType() == Material.CHEST) {
                    Chest otherChest = (Chest) otherBlock.getState();
                    boolean otherEmpty = true;
                    
                    for (ItemStack item : otherChest.getInventory().getContents()) {
                        if (item != null && item.getType() != Material.AIR) {
                            otherEmpty = false;
                            break;
                        }
                    }
                    
                    // A non-empty neighbor stops the search and suppresses the message. The chest
                    // just opened is still removed, because it was put in the list first.
                    if (!otherEmpty) {
                        hasOtherChest = true;
                        break;
                    } else {
                        // This chest is also empty, add to removal list
                        emptyChestsToRemove.add(otherLoc);
                    }
                }
            }
        }
        
        // Remove all empty chests related to this grave
        for (Location emptyLoc : emptyChestsToRemove) {
            removeGrave(emptyLoc, false); // false = don't drop items (they're already empty)
        }
        
        if (!hasOtherChest) {
            player.sendMessage(ChatColor.GREEN + "Empty grave collected! The chest(s) have been removed.");
        }
        
        // Save the updated grave data
        saveGraveData();
    }
}

/**
 * Works for locations with no label, and removes the map entry even when the entity is already
 * dead.
 */
private void removeHologramForLocation(Location loc) {
    ArmorStand existingHologram = graveHolograms.get(loc);
    if (existingHologram != null && !existingHologram.isDead()) {
        existingHologram.remove();
    }
    graveHolograms.remove(loc);
}

// Removes all holograms for a player near a location
private boolean removeAllHologramsForPlayer(UUID playerUUID, Location nearLocation) {
    // Despawns this owner's tracked labels within 5 blocks. It then scans a box reaching 5 blocks
    // each way for label-like armor stands whose name contains the owner's name, catching stands
    // missing from the map. Returns true if any entity was removed.
    boolean removed = false;
    
    // Remove from tracked holograms
    List<Location> toRemove = new ArrayList<>();
    for (Map.Entry<Location, ArmorStand> entry : graveHolograms.entrySet()) {
        Location hologramLoc = entry.getKey();
        ArmorStand hologram = entry.getValue();
        
        if (graves.containsKey(hologramLoc) && 
            graves.get(hologramLoc).equals(playerUUID) && 
            nearLocation.getWorld().equals(hologramLoc.getWorld()) &&
            nearLocation.distance(hologramLoc) <= 5.0) {
            
            if (hologram != null && !hologram.isDead()) {
                hologram.remove();
                removed = true;
            }
            toRemove.add(hologramLoc);
        }
    }
    
    // Remove from hologram map
    for (Location loc : toRemove) {
        graveHolograms.remove(loc);
    }
    
    // Also scan for any untracked grave holograms in the area
    // This catches any that might have lost tracking
    for (org.bukkit.entity.Entity entity : nearLocation.getWorld().getNearbyEntities(nearLocation, 5, 5, 5)) {
        if (entity instanceof ArmorStand) {
            ArmorStand armorStand = (ArmorStand) entity;
            if (!armorStand.isVisible() && !armorStand.hasGravity() && 
                armorStand.isMarker() && armorStand.isCustomNameVisible() &&
                armorStand.getCustomName() != null) {
                
                // Check if this is a grave hologram
                String playerName = Bukkit.getOfflinePlayer(playerUUID).getName();
                if (playerName != null && armorStand.getCustomName().contains(playerName)) {
                    armorStand.remove();
                    removed = true;
                }
            }
        }
    }
    
    return removed;
}
	
	/**
	 * Rereads config.yml into the fields. Grave data and existing labels are untouched, and timers
	 * scheduled at enable stay as they were.
	 */
	public void reloadPluginConfig() {
		reloadConfig();
		loadConfig();
		
		// Reinitialize economy if settings changed
		if (enableEconomy && economy == null) {
			// Vault is looked up only when economy is on and no provider is held yet.
			setupEconomy();
		} else if (!enableEconomy) {
			economy = null;
		}
		
		getLogger().info("GraveLootZ configuration reloaded!");
	}

	/**
	 * graveIndex is a 0-based position in the owner's list. An index out of range, or an owner
	 * with no list, returns false with no side effects.
	 */
	public boolean forceRemoveGrave(UUID playerUUID, int graveIndex) {
    List<Location> playerGravesList = playerGraves.get(playerUUID);
    if (playerGravesList == null || graveIndex < 0 || graveIndex >= playerGravesList.size()) {
        return false;
    }
    
    Location graveLoc = playerGravesList.get(graveIndex);
    
    // Find all related graves (multi-chest setup)
    List<Location> toRemove = new ArrayList<>();
    toRemove.add(graveLoc);
    
    // Same-owner chests within 2 blocks are removed with it, the same pairing rule checkGraveEmpty
    // uses.
    for (Location otherLoc : graves.keySet()) {
        if (!otherLoc.equals(graveLoc) && 
            graves.get(otherLoc).equals(playerUUID) &&
            graveLoc.getWorld().equals(otherLoc.getWorld()) &&
            graveLoc.distance(otherLoc) <= 2.0) {
            toRemove.add(otherLoc);
        }
    }
    
    // Remove all related graves without dropping items
    for (Location loc : toRemove) {
        // Contents are cleared, not dropped.
        removeGrave(loc, false);
    }
    
    // Save updated data
    saveGraveData();
    return true;
}
	
	// Economy methods
	public boolean hasEconomy() {
		// Requires both a provider and the config flag, so a reload that turns economy off takes
		// effect at once.
		return economy != null && enableEconomy;
	}
	
public Object getEconomy() {
    return economy;
}
	
	public double getTeleportCost() {
		return teleportCost;
	}
	
	/**
	 * Without economy, every charge succeeds at no cost. Otherwise it calls Vault's has and
	 * withdrawPlayer by reflection on the provider's class; any reflection or invocation error is
	 * logged and treated as a failed charge.
	 */
	public boolean chargePlayer(Player player, double amount) {
		if (!hasEconomy()) return true;
		
		try {
			// Use reflection to call economy methods
			Class<?> economyClass = economy.getClass();
			
			// Check if player has enough money
			java.lang.reflect.Method hasMethod = economyClass.getMethod("has", 
				org.bukkit.OfflinePlayer.class, double.class);
			boolean hasEnough = (Boolean) hasMethod.invoke(economy, player, amount);
			
			if (!hasEnough) {
				return false;
			}
			
			// Withdraw the money
			java.lang.reflect.Method withdrawMethod = economyClass.getMethod("withdrawPlayer", 
				org.bukkit.OfflinePlayer.class, double.class);
			withdrawMethod.invoke(economy, player, amount);
			
			return true;
		} catch (Exception e) {
			getLogger().warning("Error charging player: " + e.getMessage());
			return false;
		}
	}

	/**
	 * Returns 0 both when there is no economy and when the call fails.
	 */
	public double getBalance(Player player) {
		if (!hasEconomy()) return 0.0;
		
		try {
			// Use reflection to get player balance
			Class<?> economyClass = economy.getClass();
			java.lang.reflect.Method getBalanceMethod = economyClass.getMethod("getBalance", 
				org.bukkit.OfflinePlayer.class);
			return (Double) getBalanceMethod.invoke(economy, player);
		} catch (Exception e) {
			getLogger().warning("Error getting player balance: " + e.getMessage());
			return 0.0;
		}
	}

	/**
	 * Like chargePlayer, it reports success when economy is off, and it returns false on any
	 * reflection error.
	 */
	public boolean depositPlayer(Player player, double amount) {
		if (!hasEconomy()) return true;
		
		try {
			// Use reflection to deposit money
			Class<?> economyClass = economy.getClass();
			java.lang.reflect.Method depositMethod = economyClass.getMethod("depositPlayer", 
				org.bukkit.OfflinePlayer.class, double.class);
			depositMethod.invoke(economy, player, amount);
			return true;
		} catch (Exception e) {
			getLogger().warning("Error depositing to player: " + e.getMessage());
			return false;
		}
	}
	
	/**
	 * Returns the live map, not a copy; callers' changes alter plugin state directly and are
	 * written at the next saveGraveData.
	 */
	public Map<Location, UUID> getGraves() {
		return graves;
	}
	
	public Map<UUID, List<Location>> getPlayerGraves() {
		return playerGraves;
	}
	
	public Map<Location, String> getGraveMessages() {
		return graveMessages;
	}
	
	public Map<Location, Long> getGraveTimes() {
		return graveTimes;
	}
	
	public boolean isPauseTimerOffline() {
		return pauseTimerOffline;
	}
	
	public Set<UUID> getOnlinePlayers() {
		return onlinePlayers;
	}
	
	/**
	 * Returns the number of removed graves, map entries and stray stands combined.
	 */
	public int cleanupGraves() {
    int cleaned = 0;
    
    // Find graves with missing chests
    List<Location> invalidGraves = new ArrayList<>();
    for (Location graveLoc : graves.keySet()) {
        Block block = graveLoc.getBlock();
        if (block.getType() != Material.CHEST) {
            invalidGraves.add(graveLoc);
        }
    }
    
    // Find orphaned holograms
    List<Location> orphanedHolograms = new ArrayList<>();
    for (Map.Entry<Location, ArmorStand> entry : graveHolograms.entrySet()) {
        Location hologramLoc = entry.getKey();
        ArmorStand hologram = entry.getValue();
        
        if (!graves.containsKey(hologramLoc) || hologram == null || hologram.isDead()) {
            orphanedHolograms.add(hologramLoc);
            if (hologram != null && !hologram.isDead()) {
                hologram.remove();
            }
        }
    }
    
    // Remove invalid graves
    for (Location graveLoc : invalidGraves) {
        removeGrave(graveLoc, false); // Don't drop items if chest is missing
        cleaned++;
    }
    
    // Clean up orphaned holograms
    for (Location hologramLoc : orphanedHolograms) {
        graveHolograms.remove(hologramLoc);
        cleaned++;
    }
    
    // Additional sweep for any floating grave holograms without tracked locations
    for (World world : Bukkit.getWorlds()) {
        for (org.bukkit.entity.Entity entity : world.getEntities()) {
            if (entity instanceof ArmorStand) {
                ArmorStand as = (ArmorStand) entity;
                // Untracked stands are identified by the traits createHologram sets plus "Grave"
                // in the name, which the default grave-message contains; labels built from
                // messages without that word are not swept.
                if (!as.isVisible() && !as.hasGravity() && as.isMarker() && 
                    as.isCustomNameVisible() && as.getCustomName() != null &&
                    as.getCustomName().contains("Grave")) {
                    
                    // Check if this hologram is tracked
                    boolean isTracked = false;
                    for (ArmorStand tracked : graveHolograms.values()) {
                        if (tracked != null && tracked.equals(as)) {
                            isTracked = true;
                            break;
                        }
                    }
                    
                    if (!isTracked) {
                        as.remove();
                        cleaned++;
                    }
                }
            }
        }
    }
    
    // Saves only when something changed; removing labels alone also triggers a save.
    if (cleaned > 0) {
        saveGraveData();
    }
    
    return cleaned;
}
	
	public int getPublicAccessTime() {
    return publicAccessTime;
}

// Completely removes all grave holograms
public int removeAllHolograms() {
    // Counts every stand removed, tracked or swept. Nothing here respawns labels for existing
    // graves; in this class, only createGrave and the load at enable do.
    int removed = 0;
    
    // Remove all tracked holograms
    for (ArmorStand hologram : graveHolograms.values()) {
        if (hologram != null && !hologram.isDead()) {
            hologram.remove();
            removed++;
        }
    }
    graveHolograms.clear();
    
    // Sweep for any remaining grave holograms
    for (World world : Bukkit.getWorlds()) {
        for (org.bukkit.entity.Entity entity : world.getEntities()) {
            if (entity instanceof ArmorStand) {
                ArmorStand armorStand = (ArmorStand) entity;
                if (!armorStand.isVisible() && !armorStand.hasGravity() && 
                    armorStand.isMarker() && armorStand.isCustomNameVisible() &&
                    armorStand.getCustomName() != null && 
                    armorStand.getCustomName().contains("Grave")) {
                    armorStand.remove();
                    removed++;
                }
            }
        }
    }
    
    return removed;
}
}
