// Stand-in for Minecraft's Commands: the dispatcher with the vanilla time, weather and stop commands,
// and the stand-in server's own tick command (its clock; vanilla 1.20.1 has none).
package net.minecraft.commands;

import static com.mojang.brigadier.arguments.IntegerArgumentType.getInteger;
import static com.mojang.brigadier.arguments.IntegerArgumentType.integer;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public class Commands {

    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands(CommandSelection selection, CommandBuildContext context) {
        // No permission check is registered, unlike vanilla, where time and weather need level 2
        // and stop needs level 4; time takes a plain tick count, without vanilla's unit suffixes
        // or day and night names.
        dispatcher.register(literal("time")
            .then(literal("set").then(argument("time", integer(0))
                .executes(ctx -> setTime(ctx.getSource(), getInteger(ctx, "time")))))
            .then(literal("add").then(argument("time", integer(0))
                .executes(ctx -> setTime(ctx.getSource(),
                    ctx.getSource().getServer().overworld().getDayTime() + getInteger(ctx, "time"))))));
        dispatcher.register(literal("weather")
            .then(literal("clear").executes(ctx -> setWeather(ctx.getSource(), "clear", false, false)))
            .then(literal("rain").executes(ctx -> setWeather(ctx.getSource(), "rain", true, false)))
            .then(literal("thunder").executes(ctx -> setWeather(ctx.getSource(), "rain & thunder", true, true))));
        dispatcher.register(literal("stop").executes(ctx -> {
            ctx.getSource().sendSystemMessage(Component.literal("Stopping the server"));
            ctx.getSource().getServer().halt();
            return 1;
        }));
        dispatcher.register(literal("tick").then(argument("count", integer(1)).executes(ctx -> {
            for (String line : ctx.getSource().getServer().runTicks(getInteger(ctx, "count"))) {
                ctx.getSource().sendSystemMessage(Component.literal(line));
            }
            return 1;
        })));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /** Runs a typed command line, a leading "/" allowed; a line that does not parse answers its error. */
    public void performPrefixedCommand(CommandSourceStack source, String command) {
        // Only syntax errors are caught; any other exception reaches the caller, where vanilla
        // reports it as a failed command.
        try {
            dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.sendSystemMessage(Component.literal(e.getMessage()));
        }
    }

    private static int setTime(CommandSourceStack source, long time) {
        for (ServerLevel level : source.getServer().getAllLevels()) {
            level.setDayTime(time);
        }
        source.sendSystemMessage(Component.literal("Set the time to " + time));
        return 1;
    }

    private static int setWeather(CommandSourceStack source, String name, boolean raining, boolean thundering) {
        source.getServer().overworld().setWeatherParameters(raining, thundering);
        source.sendSystemMessage(Component.literal("Set the weather to " + name));
        return 1;
    }

    public enum CommandSelection {
        DEDICATED
    }
}
