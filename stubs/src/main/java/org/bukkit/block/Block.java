// Stand-in for a Minecraft block: its type and, for a chest, the chest's live inventory.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.inventory.Inventory;

public class Block {
    private final World world;
    private final int x;
    private final int y;
    private final int z;
    private Material type = Material.AIR;
    private Chest chest;

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        chest = type == Material.CHEST ? new Chest(new Inventory(27)) : null;
    }

    // Only a chest has a state here; any other block has none
    public Chest getState() {
        return chest;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }
}
