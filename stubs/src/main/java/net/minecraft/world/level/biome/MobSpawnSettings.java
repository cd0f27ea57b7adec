// Stand-in for Minecraft's MobSpawnSettings: a biome's weighted spawn list of each category.
package net.minecraft.world.level.biome;

import java.util.List;
import java.util.Map;

import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedEntry;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {

    private final Map<MobCategory, WeightedRandomList<SpawnerData>> spawners;

    public MobSpawnSettings(Map<MobCategory, WeightedRandomList<SpawnerData>> spawners) {
        this.spawners = spawners;
    }

    public WeightedRandomList<SpawnerData> getMobs(MobCategory category) {
        return spawners.getOrDefault(category, new WeightedRandomList<>(List.of()));
    }

    public static class SpawnerData implements WeightedEntry {

        public final EntityType type;
        public final int minCount;
        public final int maxCount;
        private final Weight weight;

        /**
         * Keeps the type as given; Minecraft's SpawnerData swaps a type of category MISC for the
         * pig.
         */
        public SpawnerData(EntityType type, Weight weight, int minCount, int maxCount) {
            this.type = type;
            this.weight = weight;
            this.minCount = minCount;
            this.maxCount = maxCount;
        }

        @Override
        public Weight getWeight() {
            return weight;
        }
    }
}
