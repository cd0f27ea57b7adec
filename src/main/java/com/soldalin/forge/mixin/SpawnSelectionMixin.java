/*
 * Takes over vanilla's choice of which mob to spawn at a position. At the head of
 * getRandomSpawnMobAt it fetches the vanilla pool through the shadowed mobsAt and multiplies each
 * entry's weight by the configured factors: base, moon phase, weather, day range and biome.
 * Entries that are disabled, disallowed in the dimension, or hit a factor of zero or below are
 * dropped. One remaining entry is then drawn by a weighted roll, and its group size grows when its
 * combined factor exceeds 1. Any early return that sets no value lets vanilla's own selection run;
 * an empty Optional means nothing spawns.
 */
package com.soldalin.forge.mixin;

import com.soldalin.forge.core.SoldalinSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.QuartPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BiomeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin to modify spawn weights and validate spawn decisions.
 * Intercepts the weighted spawn selection to apply Soldalin configs.
 */
@Mixin(NaturalSpawner.class)
public abstract class SpawnSelectionMixin {

    /**
     * Gives access to NaturalSpawner's private mobsAt; Mixin binds calls to the real method, so
     * this body never runs.
     */
    @Shadow
    private static WeightedRandomList<MobSpawnSettings.SpawnerData> mobsAt(ServerLevel level,
            StructureManager structureManager, ChunkGenerator generator, MobCategory category, BlockPos pos,
            Holder<Biome> biome) {
        throw new AssertionError();
    }

    @Inject(method = "getRandomSpawnMobAt", at = @At("HEAD"), cancellable = true)
    private static void soldalin$onGetRandomSpawnMobAt(
            ServerLevel level,
            StructureManager structureManager,
            ChunkGenerator generator,
            MobCategory category,
            RandomSource random,
            BlockPos pos,
            CallbackInfoReturnable<Optional<MobSpawnSettings.SpawnerData>> cir) {
        try {
            SoldalinSavedData data = SoldalinSavedData.get();
            // Without saved data, vanilla selection proceeds untouched.
            if (data == null) return;

            // Skip if no configs are set at all (performance shortcut)
            if (data.getEntityConfigs().isEmpty() &&
                data.getBiomeConfigs().isEmpty() &&
                data.getCategoryCaps().isEmpty()) {
                return;
            }

            ChunkAccess chunk = level.getChunk(pos);
            // Biomes are stored at quarter-block resolution, so QuartPos.fromBlock shifts by two:
            // block x 13 becomes quart 3.
            Holder<Biome> biomeHolder = chunk.getNoiseBiome(
                QuartPos.fromBlock(pos.getX()),
                QuartPos.fromBlock(pos.getY()),
                QuartPos.fromBlock(pos.getZ())
            );

            Optional<ResourceKey<Biome>> biomeKeyOpt = biomeHolder.unwrapKey();
            // A biome with no registry key cannot be matched by id, so vanilla handles it.
            if (biomeKeyOpt.isEmpty()) return;

            String biomeId = biomeKeyOpt.get().location().toString();
            String dimensionId = level.dimension().location().toString();
            long dayTime = level.getDayTime();
            // A day is 24000 ticks, so dayTime 200000 gives day 8 and moon phase 0, and dayTime
            // 50000 gives day 2 and phase 2.
            int moonPhase = (int) ((dayTime / 24000L) % 8);
            int worldDay = (int) (dayTime / 24000L);
            // Thunder is tested first, so a thunderstorm counts as "thunder" rather than "rain".
            String weather = level.isThundering() ? "thunder" : (level.isRaining() ? "rain" : "clear");

            // As vanilla: most water ambient spawns fail in biomes tagged for fewer, and the spawn list is a
            // structure's where one applies, else the biome's.
            if (category == MobCategory.WATER_AMBIENT && biomeHolder.is(BiomeTags.REDUCED_WATER_AMBIENT_SPAWNS)
                    && random.nextFloat() < 0.98F) {
                // Setting empty cancels vanilla too, so this attempt spawns nothing.
                cir.setReturnValue(Optional.empty());
                return;
            }
            var vanillaPool = mobsAt(level, structureManager, generator, category, pos, biomeHolder);

            // Nothing to reweight, so vanilla's own result is used.
            if (vanillaPool == null || vanillaPool.isEmpty()) return;

            // Extract entries from pool
            List<MobSpawnSettings.SpawnerData> entries = new ArrayList<>(vanillaPool.unwrap());
            if (entries.isEmpty()) return;

            // Build weighted list with all modifiers applied
            List<MobSpawnSettings.SpawnerData> validEntries = new ArrayList<>();
            // These two lists run parallel to validEntries, so index i refers to the same entry
            // in each.
            List<Float> weights = new ArrayList<>();
            // Kept so the chosen entry's combined factor can scale its group size after the roll.
            List<Float> finalMultipliers = new ArrayList<>();
            float totalWeight = 0.0f;

            for (MobSpawnSettings.SpawnerData entry : entries) {
                // The namespaced entity id string is the key for every entity, biome and dimension
                // lookup below.
                ResourceLocation entityLoc = BuiltInRegistries.ENTITY_TYPE.getKey(entry.type);
                String entityId = entityLoc.toString();

                // Factors multiply together: a base of 2 in rain with a weather factor of 0.5
                // leaves 1.0.
                float multiplier = 1.0f;
                boolean blocked = false;

                SoldalinSavedData.EntityConfig entityConfig = data.getEntityConfig(entityId);
                if (entityConfig != null) {
                    // Check enabled
                    if (!entityConfig.enabled) {
                        // A disabled entity is blocked whatever its other settings are.
                        blocked = true;
                    }

                    // Base multiplier
                    if (!blocked) {
                        // A base multiplier of zero or less counts as a block, not as a zero
                        // weight.
                        if (entityConfig.baseMultiplier <= 0.0f) {
                            blocked = true;
                        } else {
                            multiplier *= entityConfig.baseMultiplier;
                        }
                    }

                    // Dimension check
                    if (!blocked) {
                        // The exact dimension id is tried first, and only then a match on the part
                        // after the colon.
                        Boolean dimAllowed = entityConfig.dimensionAllowed.get(dimensionId);
                        if (dimAllowed == null) {
                            // "minecraft:the_nether" reduces to "the_nether", which matches a key
                            // written without a namespace.
                            String dimPath = dimensionId.contains(":") ? dimensionId.split(":")[1] : dimensionId;
                            for (var e : entityConfig.dimensionAllowed.entrySet()) {
                                String keyPath = e.getKey().contains(":") ? e.getKey().split(":")[1] : e.getKey();
                                if (keyPath.equals(dimPath)) {
                                    dimAllowed = e.getValue();
                                    break;
                                }
                            }
                        }
                        // No matching rule leaves the entity allowed; only an explicit false
                        // blocks it.
                        if (dimAllowed != null && !dimAllowed) {
                            blocked = true;
                        }
                    }

                    // Moon phase
                    if (!blocked) {
                        // Keys are phases 0 to 7 as computed above; a missing phase leaves the
                        // factor unchanged.
                        Float moonMult = entityConfig.moonPhaseMultipliers.get(moonPhase);
                        if (moonMult != null) {
                            if (moonMult <= 0.0f) blocked = true;
                            else multiplier *= moonMult;
                        }
                    }

                    // Weather
                    if (!blocked) {
                        Float weatherMult = entityConfig.weatherMultipliers.get(weather);
                        if (weatherMult != null) {
                            if (weatherMult <= 0.0f) blocked = true;
                            else multiplier *= weatherMult;
                        }
                    }

                    // Day range
                    if (!blocked && worldDay >= entityConfig.dayRangeStart && worldDay <= entityConfig.dayRangeEnd) {
                        // The range is inclusive at both ends, so with start 10 and end 20, day 20
                        // still applies the factor.
                        if (entityConfig.dayRangeMultiplier <= 0.0f) blocked = true;
                        else multiplier *= entityConfig.dayRangeMultiplier;
                    }
                }

                // Biome-specific multiplier
                if (!blocked) {
                    // A result of exactly 1 is treated as no rule; any other positive value scales
                    // the weight.
                    float biomeMult = data.getBiomeEntityMultiplier(biomeId, entityId);
                    if (biomeMult != 1.0f) {
                        if (biomeMult <= 0.0f) blocked = true;
                        else multiplier *= biomeMult;
                    }
                }

                // Final check: dimension allowed for this entity
                if (!blocked && !data.isDimensionEntityAllowed(dimensionId, entityId)) {
                    // This check runs after every factor, so even an entry with no entity config
                    // can be blocked here.
                    blocked = true;
                }

                if (blocked) continue;

                // A vanilla weight of 100 with a factor of 1.5 gives 150.
                float weight = entry.getWeight().asInt() * multiplier;

                // Entries whose vanilla weight is 0 end up here with weight 0 and are left out of
                // the draw.
                if (weight > 0) {
                    validEntries.add(entry);
                    weights.add(weight);
                    finalMultipliers.add(multiplier);
                    totalWeight += weight;
                }
            }

            // If every entry was blocked, the result is no spawn at all rather than a fallback to
            // vanilla.
            if (validEntries.isEmpty() || totalWeight <= 0) {
                cir.setReturnValue(Optional.empty());
                return;
            }

            // Weighted random selection
            float roll = random.nextFloat() * totalWeight;
            // The roll lies in [0, total). With weights 100 and 50 and a roll of 120, the first
            // running sum of 100 is too small and the second of 150 passes, so the second entry is
            // picked.
            float cumulative = 0;
            MobSpawnSettings.SpawnerData selected = null;
            float selectedMult = 1.0f;

            for (int i = 0; i < validEntries.size(); i++) {
                cumulative += weights.get(i);
                if (roll < cumulative) {
                    selected = validEntries.get(i);
                    selectedMult = finalMultipliers.get(i);
                    break;
                }
            }

            // Float rounding can leave the roll at or above the final running sum; the last entry
            // is taken then.
            if (selected == null) {
                selected = validEntries.get(validEntries.size() - 1);
                selectedMult = finalMultipliers.get(finalMultipliers.size() - 1);
            }

            // Scale group size
            if (selectedMult > 1.0f) {
                // Counts 4 to 4 at a factor of 1.5 become 6 to 6. The minimum stays at least 1 and
                // at most 32, and the maximum stays no lower than the minimum and at most 64.
                int newMin = Math.max(1, (int) (selected.minCount * selectedMult));
                int newMax = Math.max(newMin, (int) (selected.maxCount * selectedMult));
                newMin = Math.min(newMin, 32);
                newMax = Math.min(newMax, 64);

                // The copy keeps the type and the vanilla weight; only the group counts change.
                MobSpawnSettings.SpawnerData modified = new MobSpawnSettings.SpawnerData(
                    selected.type,
                    selected.getWeight(),
                    newMin,
                    newMax
                );
                cir.setReturnValue(Optional.of(modified));
            } else {
                cir.setReturnValue(Optional.of(selected));
            }

        } catch (Exception e) {
            // No return value has been set, so vanilla's selection runs after the error is logged.
            System.err.println("[Soldalin] Error in spawn selection: " + e.getMessage());
        }
    }
}
