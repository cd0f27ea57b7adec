// Stand-in for Minecraft's CommandSourceStack: the server console, which prints what it is sent and has
// the console's permission level 4 unless given another.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

public class CommandSourceStack {

    private final MinecraftServer server;
    private final int permissionLevel;

    public CommandSourceStack(MinecraftServer server) {
        this(server, 4);
    }

    private CommandSourceStack(MinecraftServer server, int permissionLevel) {
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public CommandSourceStack withPermission(int permissionLevel) {
        return new CommandSourceStack(server, permissionLevel);
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public void sendSystemMessage(Component message) {
        System.out.println(message.getString());
    }
}
