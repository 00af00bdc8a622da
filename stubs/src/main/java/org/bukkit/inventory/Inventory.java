// Stand-in for Bukkit's Inventory: a row of slots, each holding one stack or nothing.
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

public class Inventory {
    private final ItemStack[] slots;

    public Inventory(int size) {
        slots = new ItemStack[size];
    }

    // Each item goes into the first empty slot; what does not fit comes back under its index among the items
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            int slot = Arrays.asList(slots).indexOf(null);
            if (slot < 0) {
                leftover.put(i, items[i]);
            } else {
                slots[slot] = items[i];
            }
        }
        return leftover;
    }

    public ItemStack[] getContents() {
        return slots.clone();
    }

    public void clear() {
        Arrays.fill(slots, null);
    }
}
