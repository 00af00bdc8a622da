// Stand-in for Bukkit's Material: the block and item types that GraveLootZ names.
package org.bukkit;

public enum Material {
    AIR, CAVE_AIR, CHEST, COMPASS, LODESTONE_COMPASS,
    GRASS_BLOCK, DIRT, SAND, GRAVEL, NETHERRACK, SOUL_SAND, SOUL_SOIL, CRIMSON_NYLIUM, WARPED_NYLIUM,
    BASALT, BLACKSTONE, SNOW, TALL_GRASS, SHORT_GRASS, LAVA, WATER;

    public boolean isAir() {
        // No VOID_AIR here, which Bukkit also counts as air.
        return this == AIR || this == CAVE_AIR;
    }
}
