// Stand-in for Minecraft's ChunkAccess: a 16x16 column of one biome.
package net.minecraft.world.level.chunk;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public class ChunkAccess {

    private final int chunkX;
    private final int chunkZ;
    private final Holder<Biome> biome;

    public ChunkAccess(int chunkX, int chunkZ, Holder<Biome> biome) {
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.biome = biome;
    }

    /**
     * Ignores its arguments; Minecraft returns the biome of the given 4x4x4 cell.
     */
    public Holder<Biome> getNoiseBiome(int quartX, int quartY, int quartZ) {
        return biome;
    }

    public int getMinBlockX() {
        return chunkX << 4;
    }

    public int getMinBlockZ() {
        return chunkZ << 4;
    }
}
