package com.soldalin.forge.mixin;

import com.mojang.brigadier.CommandDispatcher;
import com.soldalin.forge.command.SoldalinCommand;

import java.lang.reflect.Field;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin to inject /soldalin command registration.
 * Hooks into the Commands constructor and registers our command
 * using reflection to access the dispatcher field.
 */
@Mixin(Commands.class)
public abstract class CommandsMixin {

    /**
     * Runs at the end of the constructor, so the dispatcher field has already been assigned by the
     * time it is read here.
     */
    @Inject(method = "<init>", at = @At("TAIL"))
    private void soldalin$registerCommands(Commands.CommandSelection selection,
                                          CommandBuildContext context,
                                          CallbackInfo ci) {
        try {
            // Find the dispatcher field using type-based reflection
            // This works across obfuscation and name changes
            CommandDispatcher<CommandSourceStack> dispatcher = null;

            // Takes the first declared field whose type is exactly CommandDispatcher. If no field
            // matches, nothing is registered and no error is reported.
            for (Field field : Commands.class.getDeclaredFields()) {
                if (field.getType() == CommandDispatcher.class) {
                    field.setAccessible(true);
                    dispatcher = (CommandDispatcher<CommandSourceStack>) field.get(this);
                    break;
                }
            }

            if (dispatcher != null) {
                SoldalinCommand.register(dispatcher);
                System.out.println("[Soldalin] Commands registered via mixin");
            }
        } catch (Exception e) {
            // Failures are printed but not rethrown, so the Commands constructor still completes.
            e.printStackTrace();
        }
    }
}
