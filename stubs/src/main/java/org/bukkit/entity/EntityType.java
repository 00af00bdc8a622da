// Stand-in for Bukkit's EntityType: the one type that GraveLootZ spawns.
package org.bukkit.entity;

public enum EntityType {
    ARMOR_STAND
}
