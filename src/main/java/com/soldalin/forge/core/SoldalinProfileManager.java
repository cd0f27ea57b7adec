/*
 * Writes and reads named snapshots of the world's spawn settings as pretty-printed JSON files in a
 * profiles folder under the Forge config directory. saveProfile copies the entity, biome and
 * category-cap maps from SoldalinSavedData into one JSON object. loadProfile reads such a file
 * back and merges it into the live data field by field; if any step throws, it rebuilds the whole
 * state from a snapshot taken first. Every public method reaches getProfilesPath, so the folder is
 * created on demand before any write, read, delete or listing. Saving and loading need a running
 * server, since SoldalinSavedData.get returns null otherwise.
 */
package com.soldalin.forge.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Manages spawn configuration profiles stored as JSON files.
 * Profiles are stored in config/soldalin/profiles/
 */
public class SoldalinProfileManager {
    /**
     * Shared pretty-printing Gson used only to turn the built profile tree into text; loading
     * parses with JsonParser instead.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Resolved against the Forge config directory, where Path.resolve treats the slash as a nested
     * folder.
     */
    private static final String PROFILES_FOLDER = "soldalin/profiles";

    /**
     * Get the profiles directory path
     */
    public static Path getProfilesPath() {
        Path configDir = FMLPaths.CONFIGDIR.get();
        Path profilesDir = configDir.resolve(PROFILES_FOLDER);
        
        // createDirectories does nothing when the folder already exists, so this is safe to run on
        // every call. A failure is only logged and the path is still returned, so the file
        // operation that follows fails on its own.
        try {
            Files.createDirectories(profilesDir);
        } catch (IOException e) {
            System.err.println("[Soldalin] Failed to create profiles directory: " + e.getMessage());
        }
        
        return profilesDir;
    }

    /**
     * Resolve the file of a profile inside the profiles directory
     */
    private static Path resolveProfilePath(String name) throws IOException {
        // Absolute and normalized so it compares equal to the parent of the normalized profile
        // path below.
        Path base = getProfilesPath().toAbsolutePath().normalize();
        Path profilePath = base.resolve(name + ".json").normalize();
        // Only a file directly inside the base passes. For example, "pvp" gives base/pvp.json,
        // whose parent is base; "../pvp" normalizes to a file beside the folder and "a/pvp" to
        // base/a/pvp.json, and both are rejected. Each caller catches the IOException and returns
        // false.
        if (!base.equals(profilePath.getParent())) {
            throw new IOException("Invalid profile name: " + name);
        }
        return profilePath;
    }

    /**
     * Save current configuration to a profile file
     */
    public static boolean saveProfile(String name) {
        // Null when no server is running, and then nothing is written.
        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) {
            return false;
        }

        try {
            JsonObject profile = new JsonObject();
            // loadProfile reads neither formatVersion nor name back.
            profile.addProperty("formatVersion", "1.0");
            profile.addProperty("name", name);
            
            // Entity configs
            JsonObject entities = new JsonObject();
            // Each EntityConfig becomes an object keyed by its entity id. It uses the same field
            // names loadProfile checks with has().
            data.getEntityConfigs().forEach((id, config) -> {
                JsonObject entity = new JsonObject();
                entity.addProperty("baseMultiplier", config.baseMultiplier);
                entity.addProperty("enabled", config.enabled);
                entity.addProperty("dayRangeStart", config.dayRangeStart);
                entity.addProperty("dayRangeEnd", config.dayRangeEnd);
                entity.addProperty("dayRangeMultiplier", config.dayRangeMultiplier);
                
                JsonObject dims = new JsonObject();
                config.dimensionAllowed.forEach(dims::addProperty);
                entity.add("dimensionAllowed", dims);
                
                JsonObject moon = new JsonObject();
                // JSON keys must be strings, so phase 3 is written as "3", and loadProfile turns
                // it back with Integer.parseInt.
                config.moonPhaseMultipliers.forEach((phase, mult) -> 
                    moon.addProperty(String.valueOf(phase), mult));
                entity.add("moonPhaseMultipliers", moon);
                
                JsonObject weather = new JsonObject();
                config.weatherMultipliers.forEach(weather::addProperty);
                entity.add("weatherMultipliers", weather);
                
                entities.add(id, entity);
            });
            profile.add("entities", entities);
            
            // Biome configs
            JsonObject biomes = new JsonObject();
            // Each biome becomes a flat object mapping entity id to multiplier, the shape
            // loadProfile feeds to setBiomeEntityMultiplier. The dimensionConfigs map is not part
            // of a profile.
            data.getBiomeConfigs().forEach((id, config) -> {
                JsonObject biome = new JsonObject();
                config.entityMultipliers.forEach(biome::addProperty);
                biomes.add(id, biome);
            });
            profile.add("biomes", biomes);
            
            // Category caps
            JsonObject caps = new JsonObject();
            data.getCategoryCaps().forEach(caps::addProperty);
            profile.add("categoryCaps", caps);
            
            // Write to file
            Path profilePath = resolveProfilePath(name);
            // The name is checked only after the whole tree is built. writeString creates the file
            // or overwrites an existing profile of the same name.
            Files.writeString(profilePath, GSON.toJson(profile));
            
            System.out.println("[Soldalin] Profile saved: " + name);
            return true;
            
        } catch (Exception e) {
            // Every failure, from a rejected name to a write error, is reported to the caller only
            // as false.
            System.err.println("[Soldalin] Failed to save profile: " + e.getMessage());
            return false;
        }
    }

    /**
     * MERGE profile into existing configuration (doesn't wipe everything)
     * Only changes what's in the profile - everything else stays as is.
     */
    public static boolean loadProfile(String name) {
        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) {
            System.err.println("[Soldalin] Cannot load profile - SavedData not available");
            return false;
        }

        // A full snapshot in the exportToJson format, taken before anything changes so the catch
        // block can rebuild the prior state from it.
        String before = data.exportToJson();
        try {
            Path profilePath = resolveProfilePath(name);
            // A missing file returns false before any change is made, so no rollback is needed.
            if (!Files.exists(profilePath)) {
                System.err.println("[Soldalin] Profile not found: " + name);
                return false;
            }
            
            String json = Files.readString(profilePath);
            // Malformed text, or a top-level value that is not an object, throws here before
            // anything is changed.
            JsonObject profile = JsonParser.parseString(json).getAsJsonObject();
            
            // MERGE mode - don't call clearAll()!
            int entitiesLoaded = 0;
            // These counters only feed the log line. They count entries in the file, whether they
            // updated an existing config or created a new one.
            int biomesLoaded = 0;
            int capsLoaded = 0;
            
            // Load/merge entity configs (only entities present in profile)
            if (profile.has("entities")) {
                JsonObject entities = profile.getAsJsonObject("entities");
                for (Map.Entry<String, JsonElement> entry : entities.entrySet()) {
                    String entityId = entry.getKey();
                    // Each entry must be a JSON object. A wrong type here, or in any value below,
                    // throws and ends the load through the catch, which puts back the settings as
                    // they were before the load.
                    JsonObject entityJson = entry.getValue().getAsJsonObject();
                    
                    // Get or create config (merge with existing)
                    SoldalinSavedData.EntityConfig config = data.getOrCreateEntityConfig(entityId);
                    
                    // Only override fields present in profile
                    if (entityJson.has("baseMultiplier")) {
                        config.baseMultiplier = entityJson.get("baseMultiplier").getAsFloat();
                    }
                    if (entityJson.has("enabled")) {
                        config.enabled = entityJson.get("enabled").getAsBoolean();
                    }
                    if (entityJson.has("dayRangeStart")) {
                        // Each day-range field is applied on its own, so a profile holding only
                        // dayRangeEnd keeps the current start and multiplier.
                        config.dayRangeStart = entityJson.get("dayRangeStart").getAsInt();
                    }
                    if (entityJson.has("dayRangeEnd")) {
                        config.dayRangeEnd = entityJson.get("dayRangeEnd").getAsInt();
                    }
                    if (entityJson.has("dayRangeMultiplier")) {
                        config.dayRangeMultiplier = entityJson.get("dayRangeMultiplier").getAsFloat();
                    }
                    
                    // Dimension allowed (merge - add/override)
                    if (entityJson.has("dimensionAllowed")) {
                        for (Map.Entry<String, JsonElement> e : entityJson.getAsJsonObject("dimensionAllowed").entrySet()) {
                            // Keys absent from the profile keep their current values; the merge
                            // never removes an entry.
                            config.dimensionAllowed.put(e.getKey(), e.getValue().getAsBoolean());
                        }
                    }
                    
                    // Moon phase multipliers (merge - add/override)
                    if (entityJson.has("moonPhaseMultipliers")) {
                        for (Map.Entry<String, JsonElement> e : entityJson.getAsJsonObject("moonPhaseMultipliers").entrySet()) {
                            // A key that is not a whole number makes parseInt throw, which rolls
                            // back the whole load.
                            config.moonPhaseMultipliers.put(Integer.parseInt(e.getKey()), e.getValue().getAsFloat());
                        }
                    }
                    
                    // Weather multipliers (merge - add/override)
                    if (entityJson.has("weatherMultipliers")) {
                        for (Map.Entry<String, JsonElement> e : entityJson.getAsJsonObject("weatherMultipliers").entrySet()) {
                            config.weatherMultipliers.put(e.getKey(), e.getValue().getAsFloat());
                        }
                    }
                    
                    entitiesLoaded++;
                }
            }
            
            // Load/merge biome configs (only biomes present in profile)
            if (profile.has("biomes")) {
                JsonObject biomes = profile.getAsJsonObject("biomes");
                for (Map.Entry<String, JsonElement> entry : biomes.entrySet()) {
                    String biomeId = entry.getKey();
                    JsonObject biomeJson = entry.getValue().getAsJsonObject();
                    
                    // Merge biome entity multipliers
                    for (Map.Entry<String, JsonElement> e : biomeJson.entrySet()) {
                        // setBiomeEntityMultiplier creates the biome entry if it is missing and
                        // marks the data dirty on each call.
                        data.setBiomeEntityMultiplier(biomeId, e.getKey(), e.getValue().getAsFloat());
                    }
                    biomesLoaded++;
                }
            }
            
            // Load/merge category caps (only categories present in profile)
            if (profile.has("categoryCaps")) {
                JsonObject caps = profile.getAsJsonObject("categoryCaps");
                for (Map.Entry<String, JsonElement> entry : caps.entrySet()) {
                    // setCategoryCap lowercases the key, so "Monster" in a file overrides the cap
                    // stored as "monster".
                    data.setCategoryCap(entry.getKey(), entry.getValue().getAsInt());
                    capsLoaded++;
                }
            }
            
            // Marks the data for writing once, after the whole merge has succeeded.
            data.setDirty();
            System.out.println("[Soldalin] Profile merged: " + name + " (+" + entitiesLoaded + " entities, +" + biomesLoaded + " biomes, +" + capsLoaded + " caps)");
            return true;
            
        } catch (Exception e) {
            System.err.println("[Soldalin] Failed to load profile: " + e.getMessage());
            e.printStackTrace();
            // Emptying the maps first, rather than only overlaying the snapshot, also drops
            // entities and biomes that the partial merge created.
            data.clearAll();
            data.importFromJson(before);
            return false;
        }
    }

    /**
     * Delete a profile file
     */
    public static boolean deleteProfile(String name) {
        try {
            Path profilePath = resolveProfilePath(name);
            // Deleting a profile that does not exist returns false without logging an error.
            if (!Files.exists(profilePath)) {
                return false;
            }
            Files.delete(profilePath);
            System.out.println("[Soldalin] Profile deleted: " + name);
            return true;
        } catch (Exception e) {
            System.err.println("[Soldalin] Failed to delete profile: " + e.getMessage());
            return false;
        }
    }

    /**
     * List all available profiles
     */
    public static List<String> listProfiles() {
        List<String> profiles = new ArrayList<>();
        try (Stream<Path> stream = Files.list(getProfilesPath())) {
            // Names come from stripping the five characters of ".json", so "pvp.json" lists as
            // "pvp". The order follows Files.list, which sets none.
            stream.filter(p -> p.toString().endsWith(".json"))
                  .forEach(p -> {
                      String name = p.getFileName().toString();
                      profiles.add(name.substring(0, name.length() - 5)); // Remove .json
                  });
        } catch (Exception e) {
            // On failure, the names collected before the error are still returned; this may be an
            // empty list.
            System.err.println("[Soldalin] Failed to list profiles: " + e.getMessage());
        }
        return profiles;
    }
}
