// Stand-in for Minecraft's QuartPos: biomes are kept per 4x4x4 cell.
package net.minecraft.core;

public final class QuartPos {

    public static int fromBlock(int block) {
        return block >> 2;
    }
}
