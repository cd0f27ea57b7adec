// Stand-in for Minecraft's ResourceLocationArgument: an id, "namespace:path" or a bare path, of the
// characters that ids allow.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;

public class ResourceLocationArgument implements ArgumentType<ResourceLocation> {

    public static ResourceLocationArgument id() {
        return new ResourceLocationArgument();
    }

    public static ResourceLocation getId(CommandContext<CommandSourceStack> context, String name) {
        return context.getArgument(name, ResourceLocation.class);
    }

    /**
     * Checks the whole word at once, while Minecraft's reads from a StringReader only as far as id
     * characters go.
     */
    @Override
    public ResourceLocation parse(String word) throws CommandSyntaxException {
        if (!word.matches("([a-z0-9_.-]+:)?[a-z0-9_./-]+")) {
            throw new CommandSyntaxException("Invalid ID: '" + word + "'");
        }
        return new ResourceLocation(word);
    }
}
