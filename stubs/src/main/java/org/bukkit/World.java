// Stand-in for a Minecraft world: blocks by position (AIR where nothing was set) and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class World {
    private final String name;
    private final int minHeight;
    private final int maxHeight;
    private final Map<List<Integer>, Block> blocks = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    public World(String name, int minHeight, int maxHeight) {
        this.name = name;
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
    }

    public String getName() {
        return name;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public Block getBlockAt(int x, int y, int z) {
        return blocks.computeIfAbsent(List.of(x, y, z), key -> new Block(this, x, y, z));
    }

    // The only entity type that GraveLootZ spawns is ARMOR_STAND
    public Entity spawnEntity(Location location, EntityType type) {
        // The type is ignored: every call gives an ArmorStand, where Bukkit spawns the type asked
        // for.
        Entity entity = new ArmorStand(location.clone());
        entities.add(entity);
        return entity;
    }

    public Item dropItemNaturally(Location location, ItemStack item) {
        // Bukkit scatters a natural drop around the spot; here the item lands exactly at the
        // location.
        Item drop = new Item(location.clone(), item.clone());
        entities.add(drop);
        return drop;
    }

    public List<Entity> getEntities() {
        entities.removeIf(Entity::isDead);
        return new ArrayList<>(entities);
    }

    public List<Entity> getNearbyEntities(Location location, double x, double y, double z) {
        List<Entity> nearby = getEntities();
        nearby.removeIf(entity -> {
            Location at = entity.getLocation();
            return at.getWorld() != this || Math.abs(at.getX() - location.getX()) > x
                || Math.abs(at.getY() - location.getY()) > y || Math.abs(at.getZ() - location.getZ()) > z;
        });
        return nearby;
    }
}
