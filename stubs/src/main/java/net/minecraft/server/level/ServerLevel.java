// Stand-in for Minecraft's ServerLevel: a few chunks and their structures, day time, weather, the count of
// living mobs of each category, and what natural spawning has spawned since the last report.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel {

    private final ResourceKey<ServerLevel> dimension;
    private final List<ChunkAccess> chunks;
    private final StructureManager structureManager;
    private final DimensionDataStorage dataStorage;
    private final RandomSource random;
    private final Map<MobCategory, Integer> living = new EnumMap<>(MobCategory.class);
    /** "biome entity" to groups, mobs, smallest and largest group. */
    private final Map<String, int[]> spawned = new TreeMap<>();
    private long dayTime;
    private boolean raining;
    private boolean thundering;

    public ServerLevel(ResourceKey<ServerLevel> dimension, List<ChunkAccess> chunks, StructureManager structureManager,
            DimensionDataStorage dataStorage, RandomSource random) {
        this.dimension = dimension;
        this.chunks = chunks;
        this.structureManager = structureManager;
        this.dataStorage = dataStorage;
        this.random = random;
    }

    public ResourceKey<ServerLevel> dimension() {
        return dimension;
    }

    public ChunkAccess getChunk(BlockPos pos) {
        return chunks.stream()
            .filter(chunk -> chunk.getMinBlockX() == (pos.getX() & ~15) && chunk.getMinBlockZ() == (pos.getZ() & ~15))
            .findFirst().orElseThrow();
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public RandomSource getRandom() {
        return random;
    }

    public long getDayTime() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    public boolean isRaining() {
        return raining;
    }

    public boolean isThundering() {
        return thundering;
    }

    public void setWeatherParameters(boolean raining, boolean thundering) {
        this.raining = raining;
        this.thundering = thundering;
    }

    public int getMobCount(MobCategory category) {
        return living.getOrDefault(category, 0);
    }

    public void addFreshMobs(ChunkAccess chunk, EntityType type, int count) {
        living.merge(type.getCategory(), count, Integer::sum);
        String biome = chunk.getNoiseBiome(0, 0, 0).key().location().toString();
        int[] tally = spawned.computeIfAbsent(biome + " " + BuiltInRegistries.ENTITY_TYPE.getKey(type),
            key -> new int[] {0, 0, Integer.MAX_VALUE, 0});
        tally[0]++;
        tally[1] += count;
        tally[2] = Math.min(tally[2], count);
        tally[3] = Math.max(tally[3], count);
    }

    /**
     * One tick: the day moves on, each living mob despawns with chance 1/800 as a far vanilla mob does,
     * then each chunk spawns.
     */
    public void tick() {
        dayTime++;
        living.replaceAll((category, count) -> {
            int left = count;
            for (int i = 0; i < count; i++) {
                if (random.nextInt(800) == 0) left--;
            }
            return left;
        });
        // Chunks take turns in a new order each tick, as vanilla's do.
        for (int i = chunks.size() - 1; i > 0; i--) {
            Collections.swap(chunks, i, random.nextInt(i + 1));
        }
        for (ChunkAccess chunk : chunks) {
            NaturalSpawner.spawnForChunk(this, chunk);
        }
    }

    /** What was spawned since the last report, then the living count and cap of each category. */
    public List<String> report() {
        List<String> lines = new ArrayList<>();
        String name = dimension.location().toString();
        spawned.forEach((key, tally) -> lines.add(name + " " + key + ": " + tally[0] + " groups, " + tally[1]
            + " mobs, group " + tally[2] + "-" + tally[3]));
        spawned.clear();
        for (MobCategory category : MobCategory.values()) {
            if (category == MobCategory.MISC) continue;
            lines.add(name + " " + category.name().toLowerCase() + ": " + getMobCount(category) + " living, cap "
                + category.getMaxInstancesPerChunk());
        }
        return lines;
    }
}
