/*
 * Holds a world's spawn configuration in four concurrent maps keyed by string id: settings per
 * entity, entity multipliers per biome, allowed flags per dimension, and caps per category. get
 * attaches one instance to the overworld's data storage. The game calls load when it reads the
 * save and save when it writes it, and every setter calls setDirty so a change goes out with the
 * next save. Lookups try the exact key first, then match on the second colon-separated segment,
 * and return neutral defaults when nothing matches. exportToJson and importFromJson carry the same
 * maps as JSON, which SoldalinProfileManager uses to snapshot and restore state around a profile
 * load.
 */
package com.soldalin.forge.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Persists Soldalin configuration data to the world save.
 * Stores entity multipliers, biome settings, dimension rules, and global caps.
 */
public class SoldalinSavedData extends SavedData {
    /**
     * Key under which the overworld's data storage keeps this data, so each world has a single
     * instance.
     */
    private static final String DATA_NAME = "soldalin_data";
    /**
     * Serves exportToJson and importFromJson. It maps the public fields of the config classes by
     * reflection, so renaming a field changes the JSON keys and breaks reading snapshots.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    
    // Data storage
    private final ConcurrentHashMap<String, EntityConfig> entityConfigs = new ConcurrentHashMap<>();
    /**
     * The getters hand out these map objects themselves, so callers such as saveProfile iterate
     * over the live data.
     */
    private final ConcurrentHashMap<String, BiomeConfig> biomeConfigs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, DimensionConfig> dimensionConfigs = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, Integer> categoryCaps = new ConcurrentHashMap<>();

    // ==================== Data Classes ====================
    
    public static class EntityConfig {
        /**
         * Defaults are a multiplier of 1, enabled, and a day range from 0 to Integer.MAX_VALUE
         * with a multiplier of 1. fromNbt and loadProfile keep any of these that their source
         * omits.
         */
        public float baseMultiplier = 1.0f;
        public boolean enabled = true;
        /**
         * Keyed by dimension id. isDimensionEntityAllowed reads this map, not dimensionConfigs.
         */
        public Map<String, Boolean> dimensionAllowed = new HashMap<>();
        /**
         * Keyed by moon phase number. Both NBT and JSON store the keys as strings and parse them
         * back.
         */
        public Map<Integer, Float> moonPhaseMultipliers = new HashMap<>();
        public Map<String, Float> weatherMultipliers = new HashMap<>();
        public int dayRangeStart = 0;
        public int dayRangeEnd = Integer.MAX_VALUE;
        public float dayRangeMultiplier = 1.0f;

        /**
         * Writes every field, so reading the tag back with fromNbt restores the same values.
         */
        public CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            tag.putFloat("baseMultiplier", baseMultiplier);
            tag.putBoolean("enabled", enabled);
            tag.putInt("dayRangeStart", dayRangeStart);
            tag.putInt("dayRangeEnd", dayRangeEnd);
            tag.putFloat("dayRangeMultiplier", dayRangeMultiplier);
            
            CompoundTag dims = new CompoundTag();
            dimensionAllowed.forEach(dims::putBoolean);
            tag.put("dimensionAllowed", dims);
            
            CompoundTag moon = new CompoundTag();
            moonPhaseMultipliers.forEach((k, v) -> moon.putFloat(String.valueOf(k), v));
            tag.put("moonPhaseMultipliers", moon);
            
            CompoundTag weather = new CompoundTag();
            weatherMultipliers.forEach(weather::putFloat);
            tag.put("weatherMultipliers", weather);
            
            return tag;
        }
        
        /**
         * Scalar fields keep their defaults when the tag lacks them. getCompound yields an empty
         * tag for a missing nested section, which leaves that map empty.
         */
        public static EntityConfig fromNbt(CompoundTag tag) {
            EntityConfig config = new EntityConfig();
            if (tag.contains("baseMultiplier")) config.baseMultiplier = tag.getFloat("baseMultiplier");
            if (tag.contains("enabled")) config.enabled = tag.getBoolean("enabled");
            if (tag.contains("dayRangeStart")) config.dayRangeStart = tag.getInt("dayRangeStart");
            if (tag.contains("dayRangeEnd")) config.dayRangeEnd = tag.getInt("dayRangeEnd");
            if (tag.contains("dayRangeMultiplier")) config.dayRangeMultiplier = tag.getFloat("dayRangeMultiplier");
            
            CompoundTag dims = tag.getCompound("dimensionAllowed");
            for (String key : dims.getAllKeys()) {
                config.dimensionAllowed.put(key, dims.getBoolean(key));
            }
            
            CompoundTag moon = tag.getCompound("moonPhaseMultipliers");
            for (String key : moon.getAllKeys()) {
                // A key that is not a whole number throws NumberFormatException out of the world
                // load.
                config.moonPhaseMultipliers.put(Integer.parseInt(key), moon.getFloat(key));
            }
            
            CompoundTag weather = tag.getCompound("weatherMultipliers");
            for (String key : weather.getAllKeys()) {
                config.weatherMultipliers.put(key, weather.getFloat(key));
            }
            
            return config;
        }
    }

    public static class BiomeConfig {
        public Map<String, Float> entityMultipliers = new HashMap<>();

        /**
         * The map is stored flat, with entity ids as the tag keys and no wrapper compound.
         */
        public CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            entityMultipliers.forEach(tag::putFloat);
            return tag;
        }

        public static BiomeConfig fromNbt(CompoundTag tag) {
            BiomeConfig config = new BiomeConfig();
            for (String key : tag.getAllKeys()) {
                config.entityMultipliers.put(key, tag.getFloat(key));
            }
            return config;
        }
    }

    public static class DimensionConfig {
        public Map<String, Boolean> entityAllowed = new HashMap<>();

        /**
         * Stored flat like BiomeConfig, with entity ids as keys and allowed flags as values.
         */
        public CompoundTag toNbt() {
            CompoundTag tag = new CompoundTag();
            entityAllowed.forEach(tag::putBoolean);
            return tag;
        }

        public static DimensionConfig fromNbt(CompoundTag tag) {
            DimensionConfig config = new DimensionConfig();
            for (String key : tag.getAllKeys()) {
                config.entityAllowed.put(key, tag.getBoolean(key));
            }
            return config;
        }
    }

    // ==================== NBT Serialization ====================

    public static SoldalinSavedData load(CompoundTag tag) {
        // The data storage calls this with the stored tag. A section missing from the tag reads as
        // an empty compound, so a new or partial save loads with empty maps.
        SoldalinSavedData data = new SoldalinSavedData();
        
        CompoundTag entities = tag.getCompound("entities");
        for (String key : entities.getAllKeys()) {
            data.entityConfigs.put(key, EntityConfig.fromNbt(entities.getCompound(key)));
        }
        
        CompoundTag biomes = tag.getCompound("biomes");
        for (String key : biomes.getAllKeys()) {
            data.biomeConfigs.put(key, BiomeConfig.fromNbt(biomes.getCompound(key)));
        }
        
        CompoundTag dimensions = tag.getCompound("dimensions");
        for (String key : dimensions.getAllKeys()) {
            data.dimensionConfigs.put(key, DimensionConfig.fromNbt(dimensions.getCompound(key)));
        }
        
        CompoundTag caps = tag.getCompound("categoryCaps");
        for (String key : caps.getAllKeys()) {
            data.categoryCaps.put(key, caps.getInt(key));
        }
        
        return data;
    }

    @Override
    public CompoundTag save(CompoundTag tag) {
        CompoundTag entities = new CompoundTag();
        entityConfigs.forEach((k, v) -> entities.put(k, v.toNbt()));
        tag.put("entities", entities);
        
        CompoundTag biomes = new CompoundTag();
        biomeConfigs.forEach((k, v) -> biomes.put(k, v.toNbt()));
        tag.put("biomes", biomes);
        
        CompoundTag dimensions = new CompoundTag();
        dimensionConfigs.forEach((k, v) -> dimensions.put(k, v.toNbt()));
        tag.put("dimensions", dimensions);
        
        CompoundTag caps = new CompoundTag();
        categoryCaps.forEach(caps::putInt);
        tag.put("categoryCaps", caps);
        
        return tag;
    }

    // ==================== Access Methods ====================

    public static SoldalinSavedData get() {
        // Null when no server is running; SoldalinProfileManager checks for this before every use.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return null;
        
        // The data lives only in the overworld's storage, so every dimension shares one instance.
        // On first use, computeIfAbsent reads it from the save through load or creates an empty
        // one with the no-arg constructor.
        return server.overworld().getDataStorage().computeIfAbsent(
            SoldalinSavedData::load,
            SoldalinSavedData::new,
            DATA_NAME
        );
    }

    // ==================== Entity Management ====================

    public EntityConfig getOrCreateEntityConfig(String entityId) {
        // Creates a default config on first use so setters always have an object to change. It
        // does not call setDirty; the setters do that.
        return entityConfigs.computeIfAbsent(entityId, k -> new EntityConfig());
    }

    public EntityConfig getEntityConfig(String entityId) {
        // Try exact match first
        EntityConfig config = entityConfigs.get(entityId);
        if (config != null) return config;
        
        // Try flexible matching (without namespace)
        String entityPath = entityId.contains(":") ? entityId.split(":")[1] : entityId;
        // The fallback compares the second colon-separated segment, so "othermod:zombie" finds a
        // config stored as "minecraft:zombie". When several keys share that segment, the first in
        // the map's iteration order wins, and that order is not fixed. A lookup never creates an
        // entry.
        for (String key : entityConfigs.keySet()) {
            String keyPath = key.contains(":") ? key.split(":")[1] : key;
            if (keyPath.equals(entityPath)) {
                return entityConfigs.get(key);
            }
        }
        // A null result means the entity has no settings; isDimensionEntityAllowed treats that as
        // allowed everywhere.
        return null;
    }

    public void setEntityMultiplier(String entityId, float multiplier) {
        getOrCreateEntityConfig(entityId).baseMultiplier = multiplier;
        setDirty();
    }

    public void setEntityEnabled(String entityId, boolean enabled) {
        getOrCreateEntityConfig(entityId).enabled = enabled;
        setDirty();
    }

    public void setEntityDimensionAllowed(String entityId, String dimension, boolean allowed) {
        getOrCreateEntityConfig(entityId).dimensionAllowed.put(dimension, allowed);
        setDirty();
    }

    public void setEntityMoonMultiplier(String entityId, int moonPhase, float multiplier) {
        getOrCreateEntityConfig(entityId).moonPhaseMultipliers.put(moonPhase, multiplier);
        setDirty();
    }

    public void setEntityWeatherMultiplier(String entityId, String weather, float multiplier) {
        getOrCreateEntityConfig(entityId).weatherMultipliers.put(weather, multiplier);
        setDirty();
    }

    public void setEntityDayRange(String entityId, int start, int end, float multiplier) {
        // All three day-range values are replaced together, so a caller must pass the current
        // values for any it wants to keep.
        EntityConfig config = getOrCreateEntityConfig(entityId);
        config.dayRangeStart = start;
        config.dayRangeEnd = end;
        config.dayRangeMultiplier = multiplier;
        setDirty();
    }

    public void resetEntity(String entityId) {
        // Removes by exact key only, unlike the lookups, so "zombie" does not remove
        // "minecraft:zombie".
        entityConfigs.remove(entityId);
        setDirty();
    }

    // ==================== Biome Management ====================

    public BiomeConfig getOrCreateBiomeConfig(String biomeId) {
        return biomeConfigs.computeIfAbsent(biomeId, k -> new BiomeConfig());
    }

    public void setBiomeEntityMultiplier(String biomeId, String entityId, float multiplier) {
        getOrCreateBiomeConfig(biomeId).entityMultipliers.put(entityId, multiplier);
        setDirty();
    }

    public float getBiomeEntityMultiplier(String biomeId, String entityId) {
        // Try exact match
        BiomeConfig config = biomeConfigs.get(biomeId);
        
        // Try flexible matching for biome
        if (config == null) {
            // With no exact biome key, the first biome whose path segment matches is used, for
            // example "minecraft:plains" for a query of "plains".
            String biomePath = biomeId.contains(":") ? biomeId.split(":")[1] : biomeId;
            for (String key : biomeConfigs.keySet()) {
                String keyPath = key.contains(":") ? key.split(":")[1] : key;
                if (keyPath.equals(biomePath)) {
                    config = biomeConfigs.get(key);
                    break;
                }
            }
        }
        
        // Returns the same 1.0 when no biome matches as when the biome has no entry for the
        // entity.
        if (config == null) return 1.0f;
        
        // Try exact entity match
        Float mult = config.entityMultipliers.get(entityId);
        if (mult != null) return mult;
        
        // Try flexible entity matching
        String entityPath = entityId.contains(":") ? entityId.split(":")[1] : entityId;
        // Entity matching inside the chosen biome uses the same segment fallback. A biome stored
        // as "plains" with a "zombie" entry therefore answers the query ("minecraft:plains",
        // "minecraft:zombie").
        for (String key : config.entityMultipliers.keySet()) {
            String keyPath = key.contains(":") ? key.split(":")[1] : key;
            if (keyPath.equals(entityPath)) {
                return config.entityMultipliers.get(key);
            }
        }
        
        return 1.0f;
    }

    public boolean hasBiomeConfig(String biomeId) {
        // Applies the same exact-then-segment match as getBiomeEntityMultiplier, so true here
        // means that method will find a biome config.
        if (biomeConfigs.containsKey(biomeId)) return true;
        String biomePath = biomeId.contains(":") ? biomeId.split(":")[1] : biomeId;
        for (String key : biomeConfigs.keySet()) {
            String keyPath = key.contains(":") ? key.split(":")[1] : key;
            if (keyPath.equals(biomePath)) return true;
        }
        return false;
    }

    public void resetBiome(String biomeId) {
        biomeConfigs.remove(biomeId);
        setDirty();
    }

    // ==================== Dimension Management ====================

    public boolean isDimensionEntityAllowed(String dimension, String entityId) {
        // The flag comes from the entity's own dimensionAllowed map; an entity with no config is
        // allowed in every dimension.
        EntityConfig config = getEntityConfig(entityId);
        if (config == null) return true;
        
        // Try exact dimension match
        Boolean allowed = config.dimensionAllowed.get(dimension);
        if (allowed != null) return allowed;
        
        // Try flexible dimension matching
        String dimPath = dimension.contains(":") ? dimension.split(":")[1] : dimension;
        // A stored key of "the_nether" answers a query for "minecraft:the_nether", because both
        // sides are compared by their segment.
        for (String key : config.dimensionAllowed.keySet()) {
            String keyPath = key.contains(":") ? key.split(":")[1] : key;
            if (keyPath.equals(dimPath)) {
                return config.dimensionAllowed.get(key);
            }
        }
        
        // Allowed when the entity has a config but no matching dimension entry.
        return true;
    }

    // ==================== Category Caps ====================

    public void setCategoryCap(String category, int cap) {
        // Lowercased on write, read and remove, so "Monster" and "monster" refer to the same cap.
        categoryCaps.put(category.toLowerCase(), cap);
        setDirty();
    }

    public int getCategoryCap(String category) {
        // -1 means no cap is set for the category.
        return categoryCaps.getOrDefault(category.toLowerCase(), -1);
    }

    public void resetCategory(String category) {
        categoryCaps.remove(category.toLowerCase());
        setDirty();
    }

    // ==================== Export/Import ====================

    public String exportToJson() {
        // Gson serializes each config object's public fields by reflection. The four top-level
        // keys match the ones importFromJson reads.
        Map<String, Object> data = new HashMap<>();
        data.put("entities", entityConfigs);
        data.put("biomes", biomeConfigs);
        data.put("dimensions", dimensionConfigs);
        data.put("categoryCaps", categoryCaps);
        return GSON.toJson(data);
    }

    public boolean importFromJson(String json) {
        try {
            // Reads the top level as raw elements first, so each section can be converted with its
            // own element type.
            Type type = new TypeToken<Map<String, JsonElement>>(){}.getType();
            Map<String, JsonElement> data = GSON.fromJson(json, type);
            // Every section is parsed before any is applied, so a malformed one changes nothing.
            Map<String, EntityConfig> entities = GSON.fromJson(data.get("entities"), new TypeToken<Map<String, EntityConfig>>(){}.getType());
            Map<String, BiomeConfig> biomes = GSON.fromJson(data.get("biomes"), new TypeToken<Map<String, BiomeConfig>>(){}.getType());
            Map<String, DimensionConfig> dimensions = GSON.fromJson(data.get("dimensions"), new TypeToken<Map<String, DimensionConfig>>(){}.getType());
            Map<String, Integer> caps = GSON.fromJson(data.get("categoryCaps"), new TypeToken<Map<String, Integer>>(){}.getType());
            // An entry replaces the one under the same key; a missing section leaves its map as it is.
            if (entities != null) entityConfigs.putAll(entities);
            if (biomes != null) biomeConfigs.putAll(biomes);
            if (dimensions != null) dimensionConfigs.putAll(dimensions);
            if (caps != null) categoryCaps.putAll(caps);
            // Marked dirty even when every section was absent and nothing changed.
            setDirty();
            return true;
        } catch (Exception e) {
            System.err.println("[Soldalin] Failed to import JSON: " + e.getMessage());
            return false;
        }
    }

    // ==================== Reset ====================

    public void clearAll() {
        // This wipes all four maps, dimensions included. loadProfile merges instead, and calls it only to
        // put back the settings after a failed load.
        entityConfigs.clear();
        biomeConfigs.clear();
        dimensionConfigs.clear();
        categoryCaps.clear();
        setDirty();
    }

    // ==================== Getters ====================

    public ConcurrentHashMap<String, EntityConfig> getEntityConfigs() {
        // These are the live maps. Changes made through them skip setDirty, so a caller that edits
        // them must call it to have the change saved.
        return entityConfigs;
    }

    public ConcurrentHashMap<String, BiomeConfig> getBiomeConfigs() {
        return biomeConfigs;
    }

    public ConcurrentHashMap<String, DimensionConfig> getDimensionConfigs() {
        return dimensionConfigs;
    }

    public ConcurrentHashMap<String, Integer> getCategoryCaps() {
        return categoryCaps;
    }
}
