package com.soldalin.forge;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.soldalin.forge.core.SoldalinSavedData;

import java.io.DataInputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.nbt.CompoundTag;

/** Starts the stand-in server as the README does, types console lines, and reads what it printed and stored. */
final class ServerConsole {

    static List<String> run(Path gameDir, String... lines) throws Exception {
        String jar = System.getProperty("stubs.jar");
        Process server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-javaagent:" + jar, "-jar", jar, gameDir.toString()).redirectErrorStream(true).start();
        try (Writer console = new OutputStreamWriter(server.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) console.write(line + "\n");
        }
        String output = new String(server.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        return output.lines().toList();
    }

    /** The settings that the server wrote to the world save. */
    static SoldalinSavedData stored(Path gameDir) throws Exception {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(gameDir.resolve("world/data/soldalin_data.dat")))) {
            return SoldalinSavedData.load(CompoundTag.read(in));
        }
    }

    /** From a tick report: the groups of an entity spawned in a level and biome, e.g. "overworld plains zombie". */
    static int groups(List<String> report, String levelBiomeEntity) {
        return number(report, levelBiomeEntity.replaceAll("(\\w+)", "minecraft:$1") + ": (\\d+) groups.*");
    }

    /** From a tick report: the group size range of an entity, e.g. "4-4". */
    static String group(List<String> report, String levelBiomeEntity) {
        Pattern pattern = Pattern.compile(levelBiomeEntity.replaceAll("(\\w+)", "minecraft:$1") + ": .* group (\\d+-\\d+)");
        return report.stream().map(pattern::matcher).filter(Matcher::matches).map(m -> m.group(1)).findFirst().orElse("none");
    }

    /** From a tick report: the living count of a category in a level, e.g. "overworld monster". */
    static int living(List<String> report, String levelCategory) {
        return number(report, "minecraft:" + levelCategory + ": (\\d+) living, cap -?\\d+");
    }

    /** Summed over every tick report in the output. */
    private static int number(List<String> report, String regex) {
        Pattern pattern = Pattern.compile(regex);
        return report.stream().map(pattern::matcher).filter(Matcher::matches).mapToInt(m -> Integer.parseInt(m.group(1))).sum();
    }
}
