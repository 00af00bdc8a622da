/*
 * Checks the plugin end to end: each test drives a fresh server through ServerTest's console lines
 * such as join, give, move, die, open and tick, then reads back blocks, chest contents, entities,
 * inventories and chat. steveDies leaves one grave at 10 64 10 holding 64 dirt and 5 sand, and
 * most tests start from it. Timed rules are reached without waiting: age shifts every stored
 * creation time back, and a later run of ticks gives the plugin time to act on it. config edits
 * config.yml and reloads the plugin, so a changed setting governs only what happens after it.
 */
package com.Welbetix.gravelootz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class GraveLootZTest extends ServerTest {
    @Test
    void enableWritesItsFilesAndAnswersGraves() {
        File data = plugin().getDataFolder();
        assertTrue(new File(data, "config.yml").isFile());
        assertTrue(new File(data, "graves.yml").isFile());
        run("join Steve", "Steve /graves");
        // Exact equality also proves that joining sent Steve no other message, since told returns
        // and clears everything received so far.
        assertEquals("You don't have any active graves.", told("Steve"));
    }

    @Test
    void deathStoresTheItemsInAGrave() {
        steveDies();
        // One tick passes before the world is inspected, so anything deferred to the next tick has
        // also run.
        run("tick 1");
        assertEquals(Material.CHEST, block(10, 64, 10).getType());
        // Both stacks fit in one chest, because two stacks take only two of its 27 slots.
        assertTrue(chest(10, 64, 10).contains("DIRT x64") && chest(10, 64, 10).contains("SAND x5"));
        // No Item entity in the world means none of the drops reached the ground.
        assertTrue(entities("world", "Item").isEmpty());
        String told = told("Steve");
        assertTrue(told.contains("Your items have been stored in a chest!"));
        assertTrue(told.contains("Grave location: X: 10, Y: 64, Z: 10"));
        assertTrue(told.contains("Your grave will expire in 30 minutes."));
        assertTrue(inventory("Steve").contains("'Grave Finder'"));
        // The hologram stands half a block in and one and a half blocks up from the chest's
        // corner: x 10 becomes 10.5 and y 64 becomes 65.5.
        assertEquals(List.of("ArmorStand '[Steve's Grave]' at world 10.5 65.5 10.5"), entities("world", "ArmorStand"));
    }

    @Test
    void deathCases() throws Exception {
        // Dying with an empty inventory must not create a grave entry.
        run("join Alex", "die Alex");
        assertFalse(plugin().getPlayerGraves().containsKey(player("Alex").getUniqueId()));

        // Under keepInventory the three dirt stay with Alex, and the rule is switched off again so
        // that later deaths drop items.
        run("give Alex DIRT 3", "keepinventory world true", "die Alex", "keepinventory world false");
        assertTrue(inventory("Alex").contains("DIRT x3"));

        config("disabled-worlds", List.of("world_nether"));
        // In a disabled world no grave is made, and the same three dirt fall as one item in
        // world_nether.
        run("move Alex world_nether 0 70 0", "die Alex");
        assertFalse(plugin().getPlayerGraves().containsKey(player("Alex").getUniqueId()));
        assertEquals(1, entities("world_nether", "Item DIRT x3").size());

        run("join Steve", "move Steve world 10 64 10");
        // Each give adds its own one-dirt stack, so 30 stacks overflow a 27-slot chest and a
        // second chest is expected directly above the first, at y 65.
        for (int i = 0; i < 30; i++) {
            run("give Steve DIRT 1");
        }
        run("die Steve");
        assertTrue(told("Steve").contains("Your items have been stored across 2 chests!"));
        assertEquals(Material.CHEST, block(10, 65, 10).getType());

        // A chest already at 20 64 20 makes the grave go to another block, which must still hold
        // Bob's sand in its first slot.
        run("setblock world 20 64 20 CHEST", "join Bob", "give Bob SAND 1", "move Bob world 20 64 20", "die Bob");
        Location grave = plugin().getPlayerGraves().get(player("Bob").getUniqueId()).get(0);
        assertNotEquals(block(20, 64, 20).getLocation(), grave);
        assertEquals(Material.SAND, grave.getBlock().getState().getInventory().getContents()[0].getType());

        // A death far below the world is expected to put the chest at y 0.
        run("join Carl", "give Carl SAND 1", "move Carl world 5 -100 5", "die Carl");
        assertEquals(Material.CHEST, block(5, 0, 5).getType());
    }

    @Test
    void onlyTheOwnerOpensAGraveAndCollectsIt() {
        // Steve's first death, in world_nether, gives him an older grave elsewhere; the second, at
        // x 10.5 and z -3.3, lands on block 10 64 -4, because -3.3 rounds down to -4.
        run("join Steve", "join Alex", "give Steve SAND 1", "move Steve world_nether 0 70 0", "die Steve");
        run("give Steve DIRT 10", "move Steve world 10.5 64 -3.3", "die Steve", "tick 1");
        // Alex is not the owner, so he is refused and receives none of the dirt.
        run("open Alex 10 64 -4");
        assertTrue(told("Alex").contains("This grave belongs to Steve!"));
        assertFalse(inventory("Alex").contains("DIRT"));
        // Opened by the owner and emptied, the grave is collected a tick later: its chest turns to
        // air and world keeps no hologram, since the nether grave's hologram is in world_nether.
        run("open Steve 10 64 -4", "tick 1");
        assertTrue(told("Steve").contains("Empty grave collected!"));
        assertEquals(Material.AIR, block(10, 64, -4).getType());
        assertTrue(entities("world", "ArmorStand").isEmpty());
    }

    @Test
    void anOldGraveIsPublic() {
        steveDies();
        // Sixty-one minutes is past the 60-minute wait before a grave opens to anyone.
        age(61);
        run("join Alex", "open Alex 10 64 10");
        assertEquals("Accessing Steve's public grave.", told("Alex"));
        assertTrue(inventory("Alex").contains("DIRT x64"));
    }

    @Test
    void graveExpiry() throws Exception {
        steveDies();
        // Thirty-one minutes passes the 30-minute expiry, and 1200 ticks, a minute at 20 ticks a
        // second, give the plugin time to notice.
        age(31);
        run("tick 1200");
        assertEquals(Material.AIR, block(10, 64, 10).getType());
        // By default an expired grave drops its items where it stood.
        assertEquals(1, entities("world", "Item DIRT x64").size());
        assertTrue(told("Steve").contains("One of your graves has expired!"));

        config("drop-items-on-expire", false);
        // With the drop turned off, the expired grave leaves no gravel on the ground.
        run("give Steve GRAVEL 1", "die Steve");
        age(31);
        run("tick 1200");
        assertEquals(Material.AIR, block(10, 64, 10).getType());
        assertTrue(entities("world", "Item GRAVEL").isEmpty());

        // Quitting pauses the timer: after 50 ms offline, the creation time read on rejoin is at
        // least 50 ms later. The two earlier graves have expired, so the map's first value belongs
        // to this grave.
        run("give Steve SAND 1", "die Steve", "quit Steve");
        long created = plugin().getGraveTimes().values().iterator().next();
        Thread.sleep(50);
        run("join Steve");
        assertTrue(plugin().getGraveTimes().values().iterator().next() >= created + 50);
    }

    @Test
    void hologramsShowTheTimeLeft() {
        steveDies();
        run("tick 200");
        // After 200 ticks, which is ten seconds, the label still shows the owner and 30m.
        assertTrue(entities("world", "ArmorStand").get(0).contains("[Steve's Grave] [30m]"));
        // Once the owner is offline, the label marks the timer as paused.
        run("quit Steve", "tick 200");
        assertTrue(entities("world", "ArmorStand").get(0).contains("[30m] (Paused)"));
    }

    @Test
    void gravesOutliveAReload() {
        steveDies();
        // Graves survive a reload: the list, the owner check and the hologram all come back, and
        // the reload must leave one armor stand rather than two.
        run("join Alex", "reload", "tick 20", "Steve /graves", "open Alex 10 64 10");
        assertTrue(told("Steve").contains("Your graves (1):"));
        assertTrue(told("Alex").contains("This grave belongs to Steve!"));
        assertEquals(1, entities("world", "ArmorStand '[Steve's Grave]'").size());

        // A grave whose chest was removed is dropped at the next reload.
        run("setblock world 10 64 10 AIR", "reload", "Steve /graves");
        assertEquals("You don't have any active graves.", told("Steve"));
    }
}
