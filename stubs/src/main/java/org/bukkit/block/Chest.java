// Stand-in for Bukkit's chest state: the chest block's inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest {
    private final Inventory inventory;

    public Chest(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory getInventory() {
        return inventory;
    }
}
