// Stand-in for Minecraft's BiomeTags: only the tag of the biomes with fewer water ambient spawns.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

public final class BiomeTags {

    public static final TagKey<Biome> REDUCED_WATER_AMBIENT_SPAWNS =
        TagKey.create(Registries.BIOME, new ResourceLocation("reduce_water_ambient_spawns"));
}
