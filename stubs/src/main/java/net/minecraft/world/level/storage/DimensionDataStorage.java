// Stand-in for Minecraft's DimensionDataStorage: each SavedData under its name, read from and written
// to <name>.dat in the level's data folder.
package net.minecraft.world.level.storage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {

    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = dataFolder.resolve(name + ".dat");
            if (!Files.exists(file)) return create.get();
            try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
                return load.apply(CompoundTag.read(in));
            } catch (IOException e) {
                // A failed read throws here, unlike Minecraft, which logs the error and falls back
                // to creating the data.
                throw new UncheckedIOException(e);
            }
        });
    }

    /** Writes each dirty SavedData. */
    public void save() throws IOException {
        Files.createDirectories(dataFolder);
        for (Map.Entry<String, SavedData> entry : cache.entrySet()) {
            if (!entry.getValue().isDirty()) continue;
            try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(dataFolder.resolve(entry.getKey() + ".dat")))) {
                entry.getValue().save(new CompoundTag()).write(out);
            }
            entry.getValue().setDirty(false);
        }
    }
}
