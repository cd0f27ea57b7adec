// Stand-in for Minecraft's StructureManager: a level's structures, each a column of blocks in which its
// own spawn list of one category stands in for the biome's.
package net.minecraft.world.level;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.biome.MobSpawnSettings;

public class StructureManager {

    private final List<Structure> structures;

    public StructureManager(List<Structure> structures) {
        this.structures = structures;
    }

    /** The spawn list of the category of the first structure over the position that has one. */
    public Optional<WeightedRandomList<MobSpawnSettings.SpawnerData>> getSpawnOverride(BlockPos pos,
            MobCategory category) {
        return structures.stream()
            .filter(structure -> structure.category() == category && structure.minX() <= pos.getX()
                && pos.getX() <= structure.maxX() && structure.minZ() <= pos.getZ() && pos.getZ() <= structure.maxZ())
            .map(Structure::spawns).findFirst();
    }

    public record Structure(int minX, int minZ, int maxX, int maxZ, MobCategory category,
            WeightedRandomList<MobSpawnSettings.SpawnerData> spawns) {
    }
}
