// Stand-in for Minecraft's StructureManager: the stand-in levels have no structures.
package net.minecraft.world.level;

public class StructureManager {
}
