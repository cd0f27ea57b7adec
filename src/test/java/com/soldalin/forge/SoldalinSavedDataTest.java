/*
 * Tests SoldalinSavedData without a server. It covers a JSON export and import round trip,
 * matching of ids with or without a namespace and of category names in any case, and that profile
 * deletion cannot reach files outside the profiles folder.
 */
package com.soldalin.forge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldalin.forge.core.SoldalinProfileManager;
import com.soldalin.forge.core.SoldalinSavedData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SoldalinSavedDataTest {

    @Test
    void importReadsBackWhatExportWrites() {
        SoldalinSavedData source = new SoldalinSavedData();
        source.setEntityMultiplier("minecraft:zombie", 2.5f);
        source.setEntityMoonMultiplier("minecraft:zombie", 4, 3.0f);
        source.setEntityWeatherMultiplier("minecraft:zombie", "rain", 0.5f);
        source.setEntityDimensionAllowed("minecraft:zombie", "minecraft:the_nether", false);
        source.setEntityDayRange("minecraft:zombie", 2, 5, 1.5f);
        source.setBiomeEntityMultiplier("minecraft:desert", "minecraft:husk", 3.0f);
        // Filled through the map getDimensionConfigs returns, so the export must carry entries put
        // there directly.
        source.getDimensionConfigs().computeIfAbsent("minecraft:the_end", k -> new SoldalinSavedData.DimensionConfig())
            .entityAllowed.put("minecraft:enderman", false);
        source.setCategoryCap("monster", 20);

        SoldalinSavedData target = new SoldalinSavedData();
        target.setEntityMultiplier("minecraft:zombie", 9.0f);
        target.setEntityEnabled("minecraft:skeleton", false);
        // Marked clean so the isDirty check below shows that the import itself marks the data
        // changed.
        target.setDirty(false);
        target.importFromJson(source.exportToJson());

        SoldalinSavedData.EntityConfig zombie = target.getEntityConfig("minecraft:zombie");
        assertEquals(2.5f, zombie.baseMultiplier);
        assertEquals(Map.of(4, 3.0f), zombie.moonPhaseMultipliers);
        assertEquals(Map.of("rain", 0.5f), zombie.weatherMultipliers);
        assertEquals(Map.of("minecraft:the_nether", false), zombie.dimensionAllowed);
        assertEquals(5, zombie.dayRangeEnd);
        assertEquals(1.5f, zombie.dayRangeMultiplier);
        // Skeleton is absent from the source yet stays disabled, while the target's zombie 9.0 was
        // replaced: import merges into what the target holds.
        assertFalse(target.getEntityConfig("minecraft:skeleton").enabled);
        assertEquals(3.0f, target.getBiomeEntityMultiplier("minecraft:desert", "minecraft:husk"));
        assertEquals(Map.of("minecraft:enderman", false), target.getDimensionConfigs().get("minecraft:the_end").entityAllowed);
        assertEquals(20, target.getCategoryCap("monster"));
        assertTrue(target.isDirty());

        String before = target.exportToJson();
        // A value of the wrong type and text that is not JSON both leave the export unchanged, so
        // the cow is not added even in part.
        target.importFromJson("{\"entities\": {\"minecraft:cow\": {\"baseMultiplier\": \"high\"}}}");
        target.importFromJson("{not json");
        assertEquals(before, target.exportToJson());
    }

    @Test
    void idsMatchWithOrWithoutNamespace() {
        SoldalinSavedData data = new SoldalinSavedData();
        data.setEntityMultiplier("zombie", 2.0f);
        data.setEntityDimensionAllowed("zombie", "the_nether", false);
        data.setBiomeEntityMultiplier("desert", "husk", 3.0f);
        data.setCategoryCap("Monster", 7);

        assertEquals(2.0f, data.getEntityConfig("minecraft:zombie").baseMultiplier);
        assertFalse(data.isDimensionEntityAllowed("minecraft:the_nether", "minecraft:zombie"));
        // A dimension with no entry allows the entity.
        assertTrue(data.isDimensionEntityAllowed("minecraft:overworld", "minecraft:zombie"));
        assertEquals(3.0f, data.getBiomeEntityMultiplier("minecraft:desert", "minecraft:husk"));
        // Unset values have defaults: a biome without an entry gives multiplier 1.0, and a
        // category without a cap gives -1.
        assertEquals(1.0f, data.getBiomeEntityMultiplier("minecraft:plains", "minecraft:husk"));
        assertEquals(7, data.getCategoryCap("MONSTER"));
        assertEquals(-1, data.getCategoryCap("creature"));
    }

    @Test
    void profileNamesStayInTheProfilesFolder(@TempDir Path gameDir) throws Exception {
        FMLPaths.loadAbsolutePaths(gameDir);
        // x.json is written beside the profiles folder, where ../x would resolve.
        Path outside = Files.writeString(SoldalinProfileManager.getProfilesPath().resolveSibling("x.json"), "{}");
        assertFalse(SoldalinProfileManager.deleteProfile("../x"));
        // This name climbs out through a subfolder. Both deletes return false and the file stays.
        assertFalse(SoldalinProfileManager.deleteProfile("a/../../x"));
        assertTrue(Files.exists(outside));
    }
}
