// Stand-in for Bukkit's PlayerInteractEvent: a player clicks a block; a cancelled click does nothing.
package org.bukkit.event.player;

import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class PlayerInteractEvent extends PlayerEvent {
    private final Block block;
    private boolean cancelled;

    public PlayerInteractEvent(Player player, Block block) {
        super(player);
        this.block = block;
    }

    public boolean hasBlock() {
        return block != null;
    }

    public Block getClickedBlock() {
        return block;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
