/*
 * Drives the /soldalin commands through the server console with ServerConsole.run. It checks both
 * the lines printed back and, through ServerConsole.stored, what was written to
 * world/data/soldalin_data.dat. One test builds a CommandDispatcher directly with
 * SoldalinCommand.register to check permissions without a server. Runs in one test share the game
 * directory, so a later run loads what an earlier one stored.
 */
package com.soldalin.forge;

import static com.soldalin.forge.ServerConsole.run;
import static com.soldalin.forge.ServerConsole.stored;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.soldalin.forge.command.SoldalinCommand;
import com.soldalin.forge.core.SoldalinSavedData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The /soldalin commands typed at the stand-in server's console. */
class SoldalinCommandTest {

    @TempDir
    Path gameDir;

    @Test
    void modLoadsAndRegistersItsCommands() throws Exception {
        List<String> out = run(gameDir);
        // endsWith allows text before the tag on this line, while the next check needs the whole
        // line.
        assertTrue(out.stream().anyMatch(line -> line.endsWith("[Soldalin] Forge mod initialized - using mixins only")));
        assertTrue(out.contains("[Soldalin] Commands registered via mixin"));
    }

    @Test
    void entityCommandsAnswerAndAreStored() throws Exception {
        // The first line keeps its leading slash and the rest omit it, so both forms must work.
        // blue_moon is no phase name and must be refused.
        List<String> out = run(gameDir,
            "/soldalin entity zombie multiplier 2.5",
            "soldalin entity skeleton disable",
            "soldalin entity creeper enable",
            "soldalin entity othermod:wisp disable",
            "soldalin entity zombie dimension the_nether disable",
            "soldalin entity zombie weather thunder boost 0",
            "soldalin entity zombie moon new_moon boost 3",
            "soldalin entity zombie moon blue_moon boost 3",
            "soldalin entity zombie days 2 5 boost 1.5");
        // containsAll ignores order and any other output. Boosts are echoed as floats, so 0 prints
        // as 0.0.
        assertTrue(out.containsAll(List.of(
            "[Soldalin] Set minecraft:zombie multiplier to 2.5",
            "[Soldalin] minecraft:skeleton disabled",
            "[Soldalin] minecraft:creeper enabled",
            "[Soldalin] othermod:wisp disabled",
            "[Soldalin] minecraft:zombie in minecraft:the_nether disabled",
            "[Soldalin] Set minecraft:zombie weather thunder boost to 0.0",
            "[Soldalin] Set minecraft:zombie moon new_moon boost to 3.0",
            "[Soldalin] Invalid moon phase: blue_moon",
            "[Soldalin] Set minecraft:zombie days 2-5 boost to 1.5")), out.toString());

        SoldalinSavedData data = stored(gameDir);
        SoldalinSavedData.EntityConfig zombie = data.getEntityConfig("minecraft:zombie");
        assertEquals(2.5f, zombie.baseMultiplier);
        // The bare the_nether is stored with the minecraft: namespace, as bare entity ids are.
        assertEquals(Map.of("minecraft:the_nether", false), zombie.dimensionAllowed);
        assertEquals(Map.of("thunder", 0.0f), zombie.weatherMultipliers);
        // new_moon is stored as phase index 4, and the refused blue_moon adds no entry.
        assertEquals(Map.of(4, 3.0f), zombie.moonPhaseMultipliers);
        assertEquals(List.of(2, 5), List.of(zombie.dayRangeStart, zombie.dayRangeEnd));
        assertEquals(1.5f, zombie.dayRangeMultiplier);
        assertFalse(data.getEntityConfig("minecraft:skeleton").enabled);
        assertTrue(data.getEntityConfig("minecraft:creeper").enabled);
        // An id with its own namespace is stored as typed.
        assertFalse(data.getEntityConfig("othermod:wisp").enabled);
    }

    @Test
    void onlyOperatorsReachTheCommands() throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        SoldalinCommand.register(dispatcher);
        CommandSourceStack console = new CommandSourceStack(null);
        // The dispatcher passes over a node whose requirement the source fails, so at level 0
        // execution throws before any command runs.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("soldalin reset all", console.withPermission(0)));
        // with no server running there is no saved data to reset
        assertEquals(0, dispatcher.execute("soldalin reset all", console.withPermission(2)));
    }

    @Test
    void biomeAndCategoryCommandsAnswerAndAreStored() throws Exception {
        // MONSTER is echoed as typed but read back as monster, so category lookups ignore case.
        // Multiplier 2 is echoed as 2.0.
        List<String> out = run(gameDir, "soldalin biome desert entity husk multiplier 2", "soldalin category MONSTER cap 20");
        assertTrue(out.containsAll(List.of(
            "[Soldalin] Set minecraft:husk in minecraft:desert multiplier to 2.0",
            "[Soldalin] Set MONSTER cap to 20")), out.toString());
        SoldalinSavedData data = stored(gameDir);
        assertEquals(2.0f, data.getBiomeEntityMultiplier("minecraft:desert", "minecraft:husk"));
        assertEquals(20, data.getCategoryCap("monster"));
    }

    @Test
    void resetsRemoveWhatTheyName() throws Exception {
        List<String> out = run(gameDir,
            "soldalin entity zombie multiplier 2", "soldalin entity husk disable",
            "soldalin biome desert entity husk multiplier 2", "soldalin biome plains entity cow multiplier 2",
            "soldalin category monster cap 20", "soldalin category creature cap 5",
            "soldalin reset entity zombie", "soldalin reset biome desert", "soldalin reset category monster");
        assertTrue(out.containsAll(List.of("[Soldalin] Reset minecraft:zombie", "[Soldalin] Reset biome minecraft:desert",
            "[Soldalin] Reset category monster")), out.toString());
        SoldalinSavedData data = stored(gameDir);
        // Each reset names one of two entries of its kind. List.copyOf(keySet()) demands exactly
        // the survivor, and husk keeps its entity entry although the desert reset held a husk
        // multiplier.
        assertEquals(List.of("minecraft:husk"), List.copyOf(data.getEntityConfigs().keySet()));
        assertEquals(List.of("minecraft:plains"), List.copyOf(data.getBiomeConfigs().keySet()));
        assertEquals(Map.of("creature", 5), data.getCategoryCaps());

        // A second run loads the stored settings, reset all clears them, and re-reading the file
        // shows the clear was saved.
        assertTrue(run(gameDir, "soldalin reset all").contains("[Soldalin] All configurations reset"));
        data = stored(gameDir);
        assertTrue(data.getEntityConfigs().isEmpty() && data.getBiomeConfigs().isEmpty() && data.getCategoryCaps().isEmpty());
    }

    @Test
    void valuesThatDoNotParseAreRefused() throws Exception {
        List<String> out = run(gameDir,
            "soldalin entity zombie multiplier 150",
            "soldalin entity zombie multiplier lots",
            "soldalin category monster cap -1",
            "soldalin entity zombie",
            "soldalin summon zombie");
        // 150 is over the multiplier bound of 100, and -1 is under the cap bound of 0. These
        // messages come from argument parsing and the dispatcher, so they carry no [Soldalin] tag.
        assertTrue(out.containsAll(List.of(
            "Float must not be more than 100.0, found 150.0",
            "Invalid float 'lots'",
            "Integer must not be less than 0, found -1",
            "Unknown or incomplete command: soldalin entity zombie",
            "Unknown or incomplete command at 'summon'")), out.toString());
        // No command succeeded, so the save file was never written.
        assertFalse(Files.exists(gameDir.resolve("world/data/soldalin_data.dat")));
    }

    @Test
    void profilesAreSavedListedMergedAndDeleted() throws Exception {
        Path profiles = gameDir.resolve("config/soldalin/profiles");
        List<String> out = run(gameDir,
            "soldalin entity zombie multiplier 2", "soldalin entity zombie moon full_moon boost 4",
            "soldalin biome desert entity husk multiplier 3", "soldalin category monster cap 30",
            "soldalin profile save night",
            "soldalin profile list",
            "soldalin reset all",
            "soldalin entity skeleton multiplier 4",
            "soldalin profile load night",
            "soldalin profile load day",
            "soldalin profile save ../x");
        assertTrue(out.containsAll(List.of("[Soldalin] Profile saved: night", "[Soldalin] Profiles: night",
            "[Soldalin] Profile loaded: night", "[Soldalin] Failed to load profile: day")), out.toString());
        // The refusal only has to quote '../x'; the rest of its wording is left open.
        assertTrue(out.stream().anyMatch(line -> line.contains("'../x'")), out.toString());
        assertTrue(Files.readString(profiles.resolve("night.json")).contains("\"minecraft:zombie\""));
        // x.json beside the profiles folder is where ../x would land.
        assertFalse(Files.exists(profiles.resolveSibling("x.json")));

        SoldalinSavedData data = stored(gameDir);
        assertEquals(2.0f, data.getEntityConfig("minecraft:zombie").baseMultiplier);
        // full_moon is stored as phase index 0.
        assertEquals(Map.of(0, 4.0f), data.getEntityConfig("minecraft:zombie").moonPhaseMultipliers);
        // The skeleton multiplier set after reset all survives loading night, so a load merges
        // into the current settings rather than replacing them.
        assertEquals(4.0f, data.getEntityConfig("minecraft:skeleton").baseMultiplier);
        assertEquals(3.0f, data.getBiomeEntityMultiplier("minecraft:desert", "minecraft:husk"));
        assertEquals(30, data.getCategoryCap("monster"));

        // In this new run the second delete of the same name finds nothing, and list then reports
        // no profiles.
        out = run(gameDir, "soldalin profile delete night", "soldalin profile delete night", "soldalin profile list");
        assertTrue(out.containsAll(List.of("[Soldalin] Profile deleted: night", "[Soldalin] Profile not found: night",
            "[Soldalin] No profiles saved")), out.toString());
        assertFalse(Files.exists(profiles.resolve("night.json")));
    }

    @Test
    void tabCompletesWhatEachArgumentTakes() throws Exception {
        // The profile file exists before the server starts, so completion for profile load can
        // offer its name; its contents don't matter.
        Files.createDirectories(gameDir.resolve("config/soldalin/profiles"));
        Files.writeString(gameDir.resolve("config/soldalin/profiles/night.json"), "{}");
        List<String> out = run(gameDir,
            "soldalin \t",
            "soldalin entity pig\t",
            "soldalin biome d\t",
            "soldalin reset biome n\t",
            "soldalin entity zombie dimension the\t",
            "soldalin category w\t",
            "soldalin entity zombie moon wa\t",
            "soldalin entity zombie weather \t",
            "/soldalin profile load \t");
        // Each answer is one line of matches, sorted and joined by spaces. "pig" matches both pig
        // ids by the part after the namespace, and the empty last word of "soldalin " lists all
        // five subcommands.
        assertTrue(out.containsAll(List.of(
            "biome category entity profile reset",
            "minecraft:pig minecraft:piglin",
            "minecraft:desert",
            "minecraft:nether_wastes",
            "minecraft:the_end minecraft:the_nether",
            "water_ambient water_creature",
            "waning_crescent waning_gibbous waxing_crescent waxing_gibbous",
            "clear rain thunder",
            "night")), out.toString());
    }

    @Test
    void settingsSurviveARestart() throws Exception {
        assertTrue(run(gameDir, "soldalin entity zombie multiplier 3", "stop").contains("Stopping the server"));
        List<String> report = run(gameDir, "tick 2000");
        // The zombie ×3 is loaded from the save after the restart: 4 × 3 = 12.
        assertEquals("12-12", ServerConsole.group(report, "overworld plains zombie"), report.toString());
    }
}
