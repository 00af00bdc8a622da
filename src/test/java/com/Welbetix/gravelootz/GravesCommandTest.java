/*
 * Runs each /graves subcommand and checks the chat it sends, mostly against the single grave that
 * steveDies leaves at 10 64 10, which has 30 minutes until expiry and 60 until public access.
 * Players issue commands as "Name /graves ...", while a bare "/graves ..." line comes from the
 * console, whose replies are read from console.getMessages(). Grave numbers are 1-based positions
 * in the owner's list. The economy cases switch economy.enabled on through config, which reloads
 * the plugin before the next command.
 */
package com.Welbetix.gravelootz;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Material;
import org.junit.jupiter.api.Test;

class GravesCommandTest extends ServerTest {
    @Test
    void listsThePlayersGraves() {
        steveDies();
        run("Steve /graves");
        String told = told("Steve");
        assertTrue(told.contains("Your graves (1):"));
        // Entries are numbered from 1 and show the block, the world and the time left.
        assertTrue(told.contains("[1] X: 10, Y: 64, Z: 10 (in world) [30m left]"));
    }

    @Test
    void teleportsToAGraveForItsCost() throws Exception {
        steveDies();
        run("move Steve world 0 64 0", "Steve /graves tp 1");
        // Teleporting lands on the block above the chest, 10 65 10.
        assertEquals(block(10, 65, 10).getLocation(), player("Steve").getLocation());
        assertTrue(told("Steve").contains("Teleported to your grave!"));
        run("Steve /graves tp 2");
        // Asking for grave 2 when there is only one grave is refused, and the reply gives the
        // count.
        assertEquals("Invalid grave number! You have 1 graves.", told("Steve"));

        config("economy.enabled", true);
        // With the economy on, a balance of 5 is short of the 10 cost, so Steve is refused and
        // stays at 0 64 0.
        run("money Steve 5", "move Steve world 0 64 0", "Steve /graves tp 1");
        assertTrue(told("Steve").startsWith("You don't have enough money! Cost: $10.0, Your balance: $5.00"));
        assertEquals(block(0, 64, 0).getLocation(), player("Steve").getLocation());
        // The money line adds to the balance: 5 + 10 = 15, and the 10 teleport cost leaves 5.0.
        run("money Steve 10", "Steve /graves tp 1");
        assertTrue(told("Steve").contains("$10.0 has been deducted from your account."));
        assertEquals(5.0, plugin().getBalance(player("Steve")));
        assertEquals(block(10, 65, 10).getLocation(), player("Steve").getLocation());
    }

    @Test
    void showsAGravesInfo() {
        steveDies();
        run("Steve /graves info 1");
        String told = told("Steve");
        assertTrue(told.contains("==== Grave #1 Info ===="));
        assertTrue(told.contains("Expires in: 30 minutes"));
        assertTrue(told.contains("Timer is running (you're online)"));
        assertTrue(told.contains("Public access in: 60 minutes"));
    }

    @Test
    void listsPublicGraves() {
        steveDies();
        run("join Alex", "Alex /graves public");
        // A fresh grave is not yet public; 61 minutes of age takes it past the 60-minute wait.
        assertTrue(told("Alex").startsWith("There are no public graves available."));
        age(61);
        run("Alex /graves public");
        assertTrue(told("Alex").contains("[1] Steve's grave X: 10, Y: 64, Z: 10 (world)"));
    }

    @Test
    void removesAGraveWithAllItsChests() {
        // The nether death makes grave #1, and the world death with 30 one-dirt stacks makes grave
        // #2 across chests at y 64 and 65. Removing #2 clears both chests and leaves one entry in
        // getGraves.
        run("join Steve", "give Steve SAND 1", "move Steve world_nether 0 70 0", "die Steve", "move Steve world 10 64 10");
        for (int i = 0; i < 30; i++) {
            run("give Steve DIRT 1");
        }
        run("die Steve", "Steve /graves remove 2");
        assertTrue(told("Steve").endsWith("Grave #2 has been removed from your list."));
        assertEquals(Material.AIR, block(10, 64, 10).getType());
        assertEquals(Material.AIR, block(10, 65, 10).getType());
        assertEquals(1, plugin().getGraves().size());
    }

    @Test
    void listsAllGravesForAdmins() {
        steveDies();
        run("join Alex", "Alex /graves list");
        // Without gravelootz.admin the full list is refused; once the permission is granted, the
        // list shows every owner's graves with the time until public.
        assertEquals("You don't have permission to list all graves!", told("Alex"));
        run("perm Alex gravelootz.admin true", "Alex /graves list");
        String told = told("Alex");
        assertTrue(told.contains("All graves on the server (1):"));
        assertTrue(told.contains("[1] Steve's grave X: 10, Y: 64, Z: 10 (world) [60m until public]"));
    }

    @Test
    void cleansGravesWhoseChestIsGone() {
        steveDies();
        // Setting the chest to air leaves a grave with no chest, which clean counts and removes
        // together with its hologram.
        run("setblock world 10 64 10 AIR", "join Alex", "perm Alex gravelootz.admin true", "Alex /graves clean");
        assertEquals("Cleaned up 1 invalid graves and holograms.", told("Alex"));
        assertTrue(plugin().getGraves().isEmpty());
        assertTrue(entities("world", "ArmorStand").isEmpty());
    }

    @Test
    void consoleRemovesAllHolograms() {
        steveDies();
        // From the console, cleanholograms removes hologram armor stands in all worlds; here that
        // is Steve's one.
        run("/graves cleanholograms");
        assertTrue(console.getMessages().get(0).contains("Removed 1 hologram armor stands from all worlds!"));
        assertTrue(entities("world", "ArmorStand").isEmpty());
    }

    @Test
    void reloadAppliesAChangedConfig() throws Exception {
        // config saves the new value and runs /graves reload, so the 5-minute expiry already
        // applies to the death that follows.
        config("grave-expiration-time", 5);
        steveDies();
        assertTrue(told("Steve").contains("Your grave will expire in 5 minutes."));
    }

    @Test
    void helpAndTheConsole() {
        run("join Steve", "Steve /graves help");
        String told = told("Steve");
        assertTrue(told.startsWith("==== GraveLootZ Commands ===="));
        assertTrue(told.contains("/graves tp <number> - Teleport to a grave"));
        // The help shown to a player without admin rights leaves out /graves list.
        assertFalse(told.contains("/graves list"));
        // The console is not a player, so a bare /graves is refused.
        run("/graves");
        assertTrue(console.getMessages().get(0).contains("This command can only be used by players!"));
    }
}
