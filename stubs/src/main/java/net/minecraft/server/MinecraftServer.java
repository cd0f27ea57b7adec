// Stand-in for Minecraft's dedicated server: the overworld, the nether and the end, each a row of
// chunks of one biome, with the vanilla 1.20.1 natural spawns and tags of those biomes, and a pillager
// outpost in the overworld.
package net.minecraft.server;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.Weight;
import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class MinecraftServer {

    private static final String CAVE = "bat 10 8 8,glow_squid 10 4 6,";
    private static final String MONSTERS = "spider 100 4 4,zombie %d 4 4,zombie_villager %d 1 1,skeleton 100 4 4,"
        + "creeper 100 4 4,slime 100 4 4,enderman 10 1 4,witch 5 1 1";
    /**
     * Each biome's spawns: entity, weight, smallest and largest group; the category is the entity's. Then the
     * biome's tags.
     */
    private static final String[][] BIOMES = {
        {"plains", "sheep 12 4 4,pig 10 4 4,chicken 10 4 4,cow 8 4 4,horse 5 2 6,donkey 1 1 3," + CAVE
            + MONSTERS.formatted(95, 5)},
        {"desert", "rabbit 4 2 3," + CAVE + MONSTERS.formatted(19, 1) + ",husk 80 4 4"},
        {"nether_wastes", "ghast 50 4 4,zombified_piglin 100 4 4,magma_cube 2 4 4,enderman 1 4 4,piglin 15 4 4,"
            + "strider 60 1 2"},
        {"the_end", "enderman 10 4 4"},
        {"river", "squid 2 1 4,salmon 5 1 5," + CAVE + MONSTERS.formatted(95, 5) + ",drowned 100 1 1",
            "reduce_water_ambient_spawns"}
    };
    /** Each level, then the biome of each of its chunks. */
    private static final String[][] LEVELS = {{"overworld", "plains", "desert", "river"},
        {"the_nether", "nether_wastes"}, {"the_end", "the_end"}};
    /** A pillager outpost over a quarter of the plains chunk: there, pillagers are the only monsters. */
    private static final StructureManager.Structure OUTPOST = new StructureManager.Structure(0, 0, 7, 7,
        MobCategory.MONSTER, new WeightedRandomList<>(List.of(new MobSpawnSettings.SpawnerData(
            BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation("pillager")), Weight.of(1), 1, 1))));

    private final RegistryAccess registryAccess = new RegistryAccess();
    private final Map<ResourceKey<ServerLevel>, ServerLevel> levels = new LinkedHashMap<>();
    private final Commands commands;
    private boolean running = true;

    public MinecraftServer(Path worldDir, long seed) {
        // One random, seeded from the level seed, is shared by every level, so ticking order
        // shapes each level's result; vanilla gives each level its own unseeded random.
        RandomSource random = RandomSource.create(seed);
        Registry<Biome> biomes = new Registry<>();
        // Only the biome registry is added, so registryOrThrow fails for any other key, unlike
        // vanilla's full set.
        registryAccess.add(Registries.BIOME, biomes);
        Map<String, Holder<Biome>> holders = new LinkedHashMap<>();
        for (String[] biome : BIOMES) {
            Map<MobCategory, List<MobSpawnSettings.SpawnerData>> spawns = new EnumMap<>(MobCategory.class);
            for (String spawn : biome[1].split(",")) {
                String[] field = spawn.split(" ");
                EntityType type = BuiltInRegistries.ENTITY_TYPE.get(new ResourceLocation(field[0]));
                spawns.computeIfAbsent(type.getCategory(), category -> new ArrayList<>()).add(new MobSpawnSettings.SpawnerData(
                    type, Weight.of(Integer.parseInt(field[1])), Integer.parseInt(field[2]), Integer.parseInt(field[3])));
            }
            Map<MobCategory, WeightedRandomList<MobSpawnSettings.SpawnerData>> lists = new EnumMap<>(MobCategory.class);
            spawns.forEach((category, list) -> lists.put(category, new WeightedRandomList<>(list)));
            ResourceLocation id = new ResourceLocation(biome[0]);
            biomes.register(id, new Biome(new MobSpawnSettings(lists)));
            Set<TagKey<Biome>> tags = Stream.of(biome).skip(2)
                .map(tag -> TagKey.create(Registries.BIOME, new ResourceLocation(tag))).collect(Collectors.toSet());
            holders.put(biome[0], new Holder<>(ResourceKey.create(Registries.BIOME, id), biomes.get(id), tags));
        }
        for (String[] level : LEVELS) {
            List<ChunkAccess> chunks = new ArrayList<>();
            for (int x = 1; x < level.length; x++) {
                chunks.add(new ChunkAccess(x - 1, 0, holders.get(level[x])));
            }
            StructureManager structures =
                new StructureManager(level[0].equals("overworld") ? List.of(OUTPOST) : List.of());
            // The nether and end keep their data under dimensions/minecraft/<name>, where vanilla
            // uses DIM-1 and DIM1.
            Path data = worldDir.resolve(level[0].equals("overworld") ? "data" : "dimensions/minecraft/" + level[0] + "/data");
            ResourceKey<ServerLevel> key = new ResourceKey<>(new ResourceLocation("dimension"), new ResourceLocation(level[0]));
            levels.put(key, new ServerLevel(key, chunks, structures, new DimensionDataStorage(data), random));
        }
        commands = new Commands(Commands.CommandSelection.DEDICATED, new CommandBuildContext());
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public Set<ResourceKey<ServerLevel>> levelKeys() {
        return levels.keySet();
    }

    public ServerLevel overworld() {
        // The first level added stands as the overworld, so LEVELS must list it first; vanilla
        // looks it up by its dimension key.
        return levels.values().iterator().next();
    }

    public Collection<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Commands getCommands() {
        return commands;
    }

    public boolean isRunning() {
        return running;
    }

    public void halt() {
        running = false;
    }

    /** Runs count ticks of every level, then reports what each spawned and holds. */
    public List<String> runTicks(int count) {
        for (int i = 0; i < count; i++) {
            levels.values().forEach(ServerLevel::tick);
        }
        List<String> report = new ArrayList<>();
        levels.values().forEach(level -> report.addAll(level.report()));
        return report;
    }

    /** Writes each level's dirty saved data. */
    public void saveAll() throws IOException {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
        }
    }
}
