// Stand-in for Minecraft's NaturalSpawner: vanilla's spawn pick in plain form, and one spawn attempt
// a category in a chunk, with no positions, light or structures checked.
package net.minecraft.world.level;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.QuartPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.MobCategory;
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
            // The stand-in has no structures and no generator to hand on.
            getRandomSpawnMobAt(level, null, null, category, random, pos).ifPresent(data ->
                level.addFreshMobs(chunk, data.type, data.minCount + random.nextInt(data.maxCount - data.minCount + 1)));
        }
    }

    private static Optional<MobSpawnSettings.SpawnerData> getRandomSpawnMobAt(ServerLevel level,
            StructureManager structureManager, ChunkGenerator generator, MobCategory category, RandomSource random,
            BlockPos pos) {
        return level.getChunk(pos)
            .getNoiseBiome(QuartPos.fromBlock(pos.getX()), QuartPos.fromBlock(pos.getY()), QuartPos.fromBlock(pos.getZ()))
            .value().getMobSettings().getMobs(category).getRandom(random);
    }
}
