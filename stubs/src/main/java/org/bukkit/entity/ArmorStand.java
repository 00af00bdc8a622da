// Stand-in for an armor stand, which GraveLootZ uses as a hologram; settings that nothing here reads keep nothing.
package org.bukkit.entity;

import org.bukkit.Location;

public class ArmorStand extends Entity {
    private boolean visible = true;
    private boolean gravity = true;
    private boolean marker;

    public ArmorStand(Location location) {
        super(location);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean hasGravity() {
        return gravity;
    }

    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    public boolean isMarker() {
        return marker;
    }

    public void setMarker(boolean marker) {
        this.marker = marker;
    }

    /**
     * These setters keep nothing here; on Bukkit each changes the stand.
     */
    public void setCanPickupItems(boolean canPickupItems) {
    }

    public void setInvulnerable(boolean invulnerable) {
    }

    public void setPersistent(boolean persistent) {
    }

    public void setBasePlate(boolean basePlate) {
    }

    public void setArms(boolean arms) {
    }

    public void setCollidable(boolean collidable) {
    }
}
