// Stand-in for a Minecraft entity: where it is, its custom name and whether it was removed.
package org.bukkit.entity;

import org.bukkit.ChatColor;
import org.bukkit.Location;

public class Entity {
    private final Location location;
    private String customName;
    private boolean customNameVisible;
    private boolean dead;

    public Entity(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location.clone();
    }

    public String getCustomName() {
        return customName;
    }

    public void setCustomName(String customName) {
        this.customName = customName;
    }

    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    public void setCustomNameVisible(boolean customNameVisible) {
        this.customNameVisible = customNameVisible;
    }

    public void remove() {
        dead = true;
    }

    public boolean isDead() {
        return dead;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " '" + ChatColor.stripColor(customName) + "' at " + location;
    }
}
