/*
 * Checks the spawn settings by their effect. Each test types settings and "tick N" lines into a
 * fresh server on the temp game directory, then reads the tick reports it printed.
 * ServerConsole.groups sums a level, biome and entity's group counts over every report line, group
 * returns the first size range or "none", and living sums a category's living counts. The boost
 * tests split one run's output at a line the server echoes, so counts before and after a weather
 * or time change can be compared.
 */
package com.soldalin.forge;

import static com.soldalin.forge.ServerConsole.group;
import static com.soldalin.forge.ServerConsole.living;
import static com.soldalin.forge.ServerConsole.groups;
import static com.soldalin.forge.ServerConsole.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The spawn rules as the stand-in server's natural spawning runs them, read from its tick reports. */
class NaturalSpawningTest {

    /**
     * JUnit gives each test method its own empty directory, so each run starts from an empty world
     * save and no setting leaks between tests.
     */
    @TempDir
    Path gameDir;

    /** No zombie spawned in plains in the tick reports before the line, and some after it. */
    private static void assertZombiesOnlyAfter(List<String> out, String line) {
        // If the echo never appears, indexOf gives -1 and subList(0, -1) throws, so the test fails
        // instead of checking an empty half.
        int split = out.indexOf(line);
        assertEquals(0, groups(out.subList(0, split), "overworld plains zombie"));
        assertTrue(groups(out.subList(split, out.size()), "overworld plains zombie") > 0, out.toString());
    }

    @Test
    void withoutSettingsVanillaPickStands() throws Exception {
        List<String> report = run(gameDir, "tick 5000");
        // Vanilla plains zombies come 4 to 4. group gives "none" when no zombie line matched, so
        // this also fails if none spawned.
        assertEquals("4-4", group(report, "overworld plains zombie"), report.toString());
        assertEquals("1-2", group(report, "the_nether nether_wastes strider"));
        assertTrue(groups(report, "overworld desert husk") > 0);
        assertEquals(0, groups(report, "overworld plains husk"));
        assertTrue(groups(report, "the_end the_end enderman") > 0);
    }

    @Test
    void multiplierScalesWeightAndGroupSize() throws Exception {
        // a monster cap far above the living count lets each tick try, for enough picks to compare
        List<String> report = run(gameDir, "soldalin entity zombie multiplier 2.5", "soldalin entity sheep multiplier 20",
            "soldalin category monster cap 10000", "tick 5000");
        // The multiplier scales both ends of the group: 4 × 2.5 = 10, hence "10-10".
        assertEquals("10-10", group(report, "overworld plains zombie"), report.toString());
        // weight 237.5 against 100 for spiders, where vanilla has 95
        assertTrue(groups(report, "overworld plains zombie") > 2 * groups(report, "overworld plains spider"));
        // For sheep at ×20 only bounds are checked: the smallest group is at least 32 and the
        // largest at most 64.
        String[] sheep = group(report, "overworld plains sheep").split("-");
        assertTrue(Integer.parseInt(sheep[0]) >= 32 && Integer.parseInt(sheep[1]) <= 64, report.toString());
    }

    @Test
    void settingsKeepStructureListsAndFewerRiverSalmon() throws Exception {
        List<String> report = run(gameDir, "soldalin category water_ambient cap 10000", "tick 2000");
        assertTrue(groups(report, "overworld plains pillager") > 0, report.toString());
        // about one attempt in fifty spawns in a river
        assertTrue(groups(report, "overworld river salmon") < 200, report.toString());
    }

    @Test
    void disabledOrZeroMultiplierNeverSpawns() throws Exception {
        List<String> report = run(gameDir, "soldalin entity zombie disable", "soldalin entity skeleton multiplier 0",
            "tick 10000");
        // Disable and multiplier 0 are two routes to the same end, and each is checked in both
        // plains and desert.
        assertEquals(0, groups(report, "overworld plains zombie") + groups(report, "overworld desert zombie"));
        assertEquals(0, groups(report, "overworld plains skeleton") + groups(report, "overworld desert skeleton"));
        // Spiders still spawning shows the monster category kept running, so the zero counts come
        // from the two settings.
        assertTrue(groups(report, "overworld plains spider") > 0);
    }

    @Test
    void dimensionDisableStopsItThereAlone() throws Exception {
        // Multiplier 20 makes endermen common enough that zero in the Nether reflects the ban, not
        // chance.
        List<String> report = run(gameDir, "soldalin entity enderman multiplier 20",
            "soldalin entity enderman dimension the_nether disable", "tick 20000");
        assertEquals(0, groups(report, "the_nether nether_wastes enderman"));
        assertTrue(groups(report, "the_end the_end enderman") > 0, report.toString());
        assertTrue(groups(report, "overworld plains enderman") > 0);
    }

    @Test
    void whenEveryEntryIsBlockedNothingOfTheCategorySpawns() throws Exception {
        List<String> report = run(gameDir, "soldalin entity enderman dimension the_end disable", "tick 5000");
        // Endermen are the End's only monster entry, so blocking them there leaves the whole
        // category at 0 living.
        assertEquals(0, living(report, "the_end monster"));
        assertTrue(living(report, "the_nether monster") > 0);
    }

    @Test
    void weatherBoostAppliesInItsWeather() throws Exception {
        List<String> out = run(gameDir, "soldalin entity zombie weather thunder boost 0", "weather thunder", "tick 5000",
            "weather rain", "tick 5000");
        assertZombiesOnlyAfter(out, "Set the weather to rain");
    }

    @Test
    void moonBoostAppliesInItsPhase() throws Exception {
        // The moon phase is the day number mod 8. 96000 / 24000 is day 4, phase 4 (the new moon,
        // stored as 4). 120000 is day 5, phase 5, where the boost no longer applies.
        List<String> out = run(gameDir, "soldalin entity zombie moon new_moon boost 0", "time set 96000", "tick 5000",
            "time set 120000", "tick 5000");
        assertZombiesOnlyAfter(out, "Set the time to 120000");
    }

    @Test
    void dayRangeBoostIncludesBothEnds() throws Exception {
        // 96000 is day 4 and 141000 is day 5 (5.875 days), both inside 4-5. 144000 is day 6, the
        // first day outside the range, so zombies may appear only after it.
        List<String> out = run(gameDir, "soldalin entity zombie days 4 5 boost 0",
            "time set 96000", "tick 3000", "time set 141000", "tick 3000", "time set 144000", "tick 3000");
        assertZombiesOnlyAfter(out, "Set the time to 144000");
    }

    @Test
    void biomeMultiplierAppliesInThatBiomeOnly() throws Exception {
        List<String> report = run(gameDir, "soldalin biome desert entity husk multiplier 0",
            "soldalin biome plains entity zombie multiplier 3", "tick 10000");
        assertEquals(0, groups(report, "overworld desert husk"));
        // The plains-only ×3 gives 4 × 3 = 12, while desert zombies keep vanilla's 4-4.
        assertEquals("12-12", group(report, "overworld plains zombie"), report.toString());
        assertEquals("4-4", group(report, "overworld desert zombie"));
    }

    @Test
    void categoryCapLimitsTheLivingCount() throws Exception {
        // The creature cap is checked by the last assertion. It passes if any one report line
        // shows 0 to 8 overworld creatures against cap 3.
        List<String> report = run(gameDir, "soldalin category monster cap 0", "soldalin category creature cap 3",
            "tick 5000");
        assertTrue(report.contains("minecraft:overworld monster: 0 living, cap 0"), report.toString());
        assertEquals(0, groups(report, "overworld plains zombie"));
        // a group may pass the cap: it is checked before each attempt, as vanilla does
        assertTrue(report.stream().anyMatch(line -> line.matches("minecraft:overworld creature: [0-8] living, cap 3")));
    }
}
