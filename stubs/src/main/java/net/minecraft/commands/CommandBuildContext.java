// Stand-in for Minecraft's CommandBuildContext: the stand-in's commands look nothing up in it.
package net.minecraft.commands;

public class CommandBuildContext {
}
