// Stand-in for Minecraft's NaturalSpawner: vanilla's spawn pick in plain form, and one spawn attempt
// a category in a chunk, with no positions or light checked.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

public final class NaturalSpawner {

    /** For each category but MISC below its cap, one attempt at a random block of the chunk. */
    public static void spawnForChunk(ServerLevel level, ChunkAccess chunk) {
        RandomSource random = level.getRandom();
        for (MobCategory category : MobCategory.values()) {
            if (category == MobCategory.MISC || level.getMobCount(category) >= category.getMaxInstancesPerChunk()) {
                continue;
            }
            BlockPos pos = new BlockPos(chunk.getMinBlockX() + random.nextInt(16), random.nextInt(384) - 64,
                chunk.getMinBlockZ() + random.nextInt(16));
            // The stand-in generates no terrain, so it has no generator to hand on.
            getRandomSpawnMobAt(level, level.structureManager(), null, category, random, pos).ifPresent(data ->
                level.addFreshMobs(chunk, data.type, data.minCount + random.nextInt(data.maxCount - data.minCount + 1)));
        }
    }

    /** In a biome tagged for fewer water ambient spawns, 49 in 50 of them fail. */
    private static Optional<MobSpawnSettings.SpawnerData> getRandomSpawnMobAt(ServerLevel level,
            StructureManager structureManager, ChunkGenerator generator, MobCategory category, RandomSource random,
            BlockPos pos) {
        Holder<Biome> biome = level.getChunk(pos)
            .getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()));
        if (category == MobCategory.WATER_AMBIENT && biome.is(BiomeTags.REDUCED_WATER_AMBIENT_SPAWNS)
                && random.nextInt(50) != 0) {
            return Optional.empty();
        }
        return mobsAt(level, structureManager, generator, category, pos, biome).getRandom(random);
    }

    /** The spawn list of a structure over the position where one has it for the category, else the biome's. */
    private static WeightedRandomList<MobSpawnSettings.SpawnerData> mobsAt(ServerLevel level,
            StructureManager structureManager, ChunkGenerator generator, MobCategory category, BlockPos pos,
            Holder<Biome> biome) {
        return structureManager.getSpawnOverride(pos, category)
            .orElse(biome.value().getMobSettings().getMobs(category));
    }
}
