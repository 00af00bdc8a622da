// Stand-in for a player's inventory: 36 slots, the armour slots and the off-hand.
package org.bukkit.inventory;

import java.util.Arrays;

import org.bukkit.Material;

public class PlayerInventory extends Inventory {
    private final ItemStack[] armor = new ItemStack[4];
    private ItemStack offHand = new ItemStack(Material.AIR);

    public PlayerInventory() {
        // Unlike Bukkit, getContents here leaves out armour and off-hand.
        super(36);
    }

    public ItemStack[] getArmorContents() {
        return armor.clone();
    }

    public ItemStack getItemInOffHand() {
        return offHand;
    }

    @Override
    public void clear() {
        super.clear();
        Arrays.fill(armor, null);
        offHand = new ItemStack(Material.AIR);
    }
}
