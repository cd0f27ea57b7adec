/*
 * Registers the /soldalin command tree, which only operators can use, and turns each parsed
 * command into a call on the shared SoldalinSavedData instance or on SoldalinProfileManager, then
 * reports the outcome to the sender. The build methods put together Brigadier branches under the
 * root literal. Each leaf's handler reads its arguments back by the same names used when the
 * branch was built, so a name changed in one place must also change in the other. Suggestion
 * providers feed tab completion from the entity registry, the running server, fixed arrays or the
 * saved profiles. Handlers return 1 on success and 0 on failure, and Brigadier uses that number as
 * the command result.
 */
package com.soldalin.forge.command;

import static net.minecraft.commands.Commands.argument;
import static net.minecraft.commands.Commands.literal;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.soldalin.forge.core.SoldalinProfileManager;
import com.soldalin.forge.core.SoldalinSavedData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.MobCategory;

/**
 * Soldalin command implementation for Forge.
 */
public class SoldalinCommand {

    // === Constants ===

    private static final String[] MOON_PHASES = {
        "full_moon", "waning_gibbous", "last_quarter", "waning_crescent",
        "new_moon", "waxing_crescent", "first_quarter", "waxing_gibbous"
    };

    /**
     * Accepted weather names. cmdEntityWeather checks input against this array with exact,
     * case-sensitive matching, and WEATHER_SUGGESTIONS offers the same entries.
     */
    private static final String[] WEATHER_TYPES = {"clear", "rain", "thunder"};

    /**
     * These names are only offered as completions. The category handlers pass on whatever single
     * word was typed, with no check against this array.
     */
    private static final String[] CATEGORIES = {
        "monster", "creature", "ambient", "water_creature",
        "water_ambient", "underground_water_creature", "axolotls"
    };

    // === Helper Methods ===

    private static String normalizeId(String input) {
        // A colon means the id already has a namespace, so anything without one is put under
        // minecraft. For example, "zombie" becomes "minecraft:zombie", while "mymod:golem" comes
        // back unchanged.
        if (!input.contains(":")) {
            return "minecraft:" + input;
        }
        return input;
    }

    /**
     * Builds a new list on every suggestion request by walking the whole entity type registry.
     */
    private static List<ResourceLocation> getMobEntityNames() {
        List<ResourceLocation> mobs = new ArrayList<>();
        for (var type : BuiltInRegistries.ENTITY_TYPE) {
            MobCategory category = type.getCategory();
            // Types in the MISC category are left out of completion only; the entity argument
            // still parses any id.
            if (category != MobCategory.MISC) {
                ResourceLocation loc = BuiltInRegistries.ENTITY_TYPE.getKey(type);
                mobs.add(loc);
            }
        }
        return mobs;
    }

    // === Suggestion Providers ===

    private static final SuggestionProvider<CommandSourceStack> ENTITY_SUGGESTIONS =
        (ctx, builder) -> SharedSuggestionProvider.suggestResource(getMobEntityNames(), builder);

    /**
     * Reads biome keys from the running server's registry access. With no server, or if the lookup
     * throws, it falls back to an empty suggestion list instead of letting completion fail.
     */
    private static final SuggestionProvider<CommandSourceStack> BIOME_SUGGESTIONS =
        (ctx, builder) -> {
            try {
                MinecraftServer server = ctx.getSource().getServer();
                if (server != null) {
                    // registryOrThrow throws if the biome registry is absent; the catch below
                    // absorbs that.
                    Iterable<ResourceLocation> biomes = server.registryAccess().registryOrThrow(Registries.BIOME).keySet();
                    return SharedSuggestionProvider.suggestResource(biomes, builder);
                }
            } catch (Exception ignored) {}
            // buildFuture with nothing added completes with no suggestions, so the player simply
            // sees no completions.
            return builder.buildFuture();
        };

    /**
     * Suggests the ids of the levels the server has, for example minecraft:overworld. A missing
     * server or an error gives an empty list, as with biomes.
     */
    private static final SuggestionProvider<CommandSourceStack> DIMENSION_SUGGESTIONS =
        (ctx, builder) -> {
            try {
                MinecraftServer server = ctx.getSource().getServer();
                if (server != null) {
                    List<ResourceLocation> dims = server.levelKeys().stream()
                        .map(k -> k.location())
                        .collect(Collectors.toList());
                    return SharedSuggestionProvider.suggestResource(dims, builder);
                }
            } catch (Exception ignored) {}
            return builder.buildFuture();
        };

    /**
     * Filters the fixed array against the text typed so far.
     */
    private static final SuggestionProvider<CommandSourceStack> CATEGORY_SUGGESTIONS =
        (ctx, builder) -> SharedSuggestionProvider.suggest(Arrays.asList(CATEGORIES), builder);

    private static final SuggestionProvider<CommandSourceStack> MOON_SUGGESTIONS =
        (ctx, builder) -> SharedSuggestionProvider.suggest(Arrays.asList(MOON_PHASES), builder);

    private static final SuggestionProvider<CommandSourceStack> WEATHER_SUGGESTIONS =
        (ctx, builder) -> SharedSuggestionProvider.suggest(Arrays.asList(WEATHER_TYPES), builder);

    /**
     * Names come from SoldalinProfileManager.listProfiles each time completion is requested.
     */
    private static final SuggestionProvider<CommandSourceStack> PROFILE_SUGGESTIONS =
        (ctx, builder) -> SharedSuggestionProvider.suggest(SoldalinProfileManager.listProfiles(), builder);

    // === Command Registration ===

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The permission check on the root blocks every subcommand for sources below permission
        // level 2, so no branch needs its own check.
        dispatcher.register(
            literal("soldalin")
                .requires(source -> source.hasPermission(2))
                .then(buildEntityCommand())
                .then(buildBiomeCommand())
                .then(buildCategoryCommand())
                .then(buildResetCommand())
                .then(buildProfileCommand())
        );

        System.out.println("[Soldalin] Commands registered");
    }

    // === Command Builders ===

    private static LiteralArgumentBuilder<CommandSourceStack> buildEntityCommand() {
        // Every option hangs off the entity id argument, so the id is typed once before the
        // choice, as in /soldalin entity minecraft:zombie weather rain boost 2.5. The float
        // argument type limits every value to 0..100, so handlers never see values outside that
        // range.
        return literal("entity")
            .then(argument("entity", ResourceLocationArgument.id())
                .suggests(ENTITY_SUGGESTIONS)
                .then(literal("multiplier")
                    .then(argument("value", FloatArgumentType.floatArg(0.0f, 100.0f))
                        .executes(SoldalinCommand::cmdEntityMultiplier)))
                .then(literal("disable")
                    .executes(ctx -> cmdEntityEnable(ctx, false)))
                .then(literal("enable")
                    .executes(ctx -> cmdEntityEnable(ctx, true)))
                .then(literal("dimension")
                    .then(argument("dimension", ResourceLocationArgument.id())
                        .suggests(DIMENSION_SUGGESTIONS)
                        .then(literal("enable")
                            .executes(ctx -> cmdEntityDimension(ctx, true)))
                        .then(literal("disable")
                            .executes(ctx -> cmdEntityDimension(ctx, false)))))
                .then(literal("weather")
                    .then(argument("weather", StringArgumentType.word())
                        .suggests(WEATHER_SUGGESTIONS)
                        .then(literal("boost")
                            .then(argument("value", FloatArgumentType.floatArg(0.0f, 100.0f))
                                .executes(SoldalinCommand::cmdEntityWeather)))))
                .then(literal("moon")
                    .then(argument("phase", StringArgumentType.word())
                        .suggests(MOON_SUGGESTIONS)
                        .then(literal("boost")
                            .then(argument("value", FloatArgumentType.floatArg(0.0f, 100.0f))
                                .executes(SoldalinCommand::cmdEntityMoon)))))
                .then(literal("days")
                    .then(argument("start", IntegerArgumentType.integer(0))
                        .then(argument("end", IntegerArgumentType.integer(0))
                            .then(literal("boost")
                                .then(argument("value", FloatArgumentType.floatArg(0.0f, 100.0f))
                                    .executes(SoldalinCommand::cmdEntityDays))))))
            );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildBiomeCommand() {
        // Shape: /soldalin biome <biome> entity <entity> multiplier <value>. It sets a multiplier
        // for one entity inside one biome.
        return literal("biome")
            .then(argument("biome", ResourceLocationArgument.id())
                .suggests(BIOME_SUGGESTIONS)
                .then(literal("entity")
                    .then(argument("entity", ResourceLocationArgument.id())
                        .suggests(ENTITY_SUGGESTIONS)
                        .then(literal("multiplier")
                            .then(argument("value", FloatArgumentType.floatArg(0.0f, 100.0f))
                                .executes(SoldalinCommand::cmdBiomeEntityMultiplier)))))
            );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildCategoryCommand() {
        // The integer argument type limits the cap to 0..10000, as in /soldalin category monster
        // cap 70.
        return literal("category")
            .then(argument("category", StringArgumentType.word())
                .suggests(CATEGORY_SUGGESTIONS)
                .then(literal("cap")
                    .then(argument("value", IntegerArgumentType.integer(0, 10000))
                        .executes(SoldalinCommand::cmdCategoryCap)))
            );
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildResetCommand() {
        // Each reset target reuses the matching suggestion provider. "all" takes no argument and
        // clears everything through clearAll.
        return literal("reset")
            .then(literal("entity")
                .then(argument("entity", ResourceLocationArgument.id())
                    .suggests(ENTITY_SUGGESTIONS)
                    .executes(SoldalinCommand::cmdResetEntity)))
            .then(literal("biome")
                .then(argument("biome", ResourceLocationArgument.id())
                    .suggests(BIOME_SUGGESTIONS)
                    .executes(SoldalinCommand::cmdResetBiome)))
            .then(literal("category")
                .then(argument("category", StringArgumentType.word())
                    .suggests(CATEGORY_SUGGESTIONS)
                    .executes(SoldalinCommand::cmdResetCategory)))
            .then(literal("all")
                .executes(SoldalinCommand::cmdResetAll));
    }

    private static LiteralArgumentBuilder<CommandSourceStack> buildProfileCommand() {
        // Profile names are single words, so they cannot contain spaces. Save offers no
        // completions, while load and delete suggest existing profile names.
        return literal("profile")
            .then(literal("save")
                .then(argument("name", StringArgumentType.word())
                    .executes(SoldalinCommand::cmdProfileSave)))
            .then(literal("load")
                .then(argument("name", StringArgumentType.word())
                    .suggests(PROFILE_SUGGESTIONS)
                    .executes(SoldalinCommand::cmdProfileLoad)))
            .then(literal("delete")
                .then(argument("name", StringArgumentType.word())
                    .suggests(PROFILE_SUGGESTIONS)
                    .executes(SoldalinCommand::cmdProfileDelete)))
            .then(literal("list")
                .executes(SoldalinCommand::cmdProfileList));
    }

    // === Command Implementations ===

    private static int cmdEntityMultiplier(CommandContext<CommandSourceStack> ctx) {
        // The id is turned into text and passed through normalizeId, so every handler stores
        // entity keys in the same namespace:path form that other handlers use for lookups.
        String entity = normalizeId(ResourceLocationArgument.getId(ctx, "entity").toString());
        float value = FloatArgumentType.getFloat(ctx, "value");

        SoldalinSavedData data = SoldalinSavedData.get();
        // If there is no saved data, the command ends with result 0 and sends the sender no
        // message. Every handler that uses SoldalinSavedData follows the same rule.
        if (data == null) return 0;
        data.setEntityMultiplier(entity, value);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] Set " + entity + " multiplier to " + value
        ));
        return 1;
    }

    /**
     * Shared by the enable and disable leaves. The boolean comes from which literal matched, not
     * from a parsed argument.
     */
    private static int cmdEntityEnable(CommandContext<CommandSourceStack> ctx, boolean enabled) {
        String entity = normalizeId(ResourceLocationArgument.getId(ctx, "entity").toString());

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.setEntityEnabled(entity, enabled);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] " + entity + " " + (enabled ? "enabled" : "disabled")
        ));
        return 1;
    }

    /**
     * Each entity and dimension pair is switched on its own. Both ids are normalized, so
     * "the_nether" and "minecraft:the_nether" name the same key.
     */
    private static int cmdEntityDimension(CommandContext<CommandSourceStack> ctx, boolean allowed) {
        String entity = normalizeId(ResourceLocationArgument.getId(ctx, "entity").toString());
        String dimension = normalizeId(ResourceLocationArgument.getId(ctx, "dimension").toString());

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.setEntityDimensionAllowed(entity, dimension, allowed);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] " + entity + " in " + dimension + " " + (allowed ? "enabled" : "disabled")
        ));
        return 1;
    }

    private static int cmdEntityWeather(CommandContext<CommandSourceStack> ctx) {
        String entity = normalizeId(ResourceLocationArgument.getId(ctx, "entity").toString());
        String weather = StringArgumentType.getString(ctx, "weather");
        float value = FloatArgumentType.getFloat(ctx, "value");

        // Checked here because the word argument accepts any text. Matching is exact, so "Rain" is
        // rejected. The check runs before the saved data is fetched, so a bad name leaves the data
        // untouched.
        if (!Arrays.asList(WEATHER_TYPES).contains(weather)) {
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] Invalid weather: " + weather
            ));
            return 0;
        }

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.setEntityWeatherMultiplier(entity, weather, value);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] Set " + entity + " weather " + weather + " boost to " + value
        ));
        return 1;
    }

    private static int cmdEntityMoon(CommandContext<CommandSourceStack> ctx) {
        String entity = normalizeId(ResourceLocationArgument.getId(ctx, "entity").toString());
        String phase = StringArgumentType.getString(ctx, "phase");
        float value = FloatArgumentType.getFloat(ctx, "value");

        // The phase is stored as its position in MOON_PHASES, not by name. For example, "new_moon"
        // and "New_Moon" both give 4, because the lookup ignores case. Reordering the array would
        // change what already-stored indices mean.
        int moonIndex = getMoonPhaseIndex(phase);
        if (moonIndex == -1) {
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] Invalid moon phase: " + phase
            ));
            return 0;
        }

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.setEntityMoonMultiplier(entity, moonIndex, value);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] Set " + entity + " moon " + phase + " boost to " + value
        ));
        return 1;
    }

    private static int cmdEntityDays(CommandContext<CommandSourceStack> ctx) {
        String entity = normalizeId(ResourceLocationArgument.getId(ctx, "entity").toString());
        // The argument type keeps both day bounds non-negative. They are passed on as typed, as in
        // "days 10 20 boost 3.0", which gives start 10 and end 20.
        int start = IntegerArgumentType.getInteger(ctx, "start");
        int end = IntegerArgumentType.getInteger(ctx, "end");
        float value = FloatArgumentType.getFloat(ctx, "value");

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.setEntityDayRange(entity, start, end, value);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] Set " + entity + " days " + start + "-" + end + " boost to " + value
        ));
        return 1;
    }

    /**
     * Both ids are normalized, so the biome and entity pair matches keys written by the other
     * handlers.
     */
    private static int cmdBiomeEntityMultiplier(CommandContext<CommandSourceStack> ctx) {
        String biome = normalizeId(ResourceLocationArgument.getId(ctx, "biome").toString());
        String entity = normalizeId(ResourceLocationArgument.getId(ctx, "entity").toString());
        float value = FloatArgumentType.getFloat(ctx, "value");

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.setBiomeEntityMultiplier(biome, entity, value);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] Set " + entity + " in " + biome + " multiplier to " + value
        ));
        return 1;
    }

    private static int cmdCategoryCap(CommandContext<CommandSourceStack> ctx) {
        // Categories are plain names, not namespaced ids, so normalizeId is not applied and the
        // word is stored exactly as typed.
        String category = StringArgumentType.getString(ctx, "category");
        int value = IntegerArgumentType.getInteger(ctx, "value");

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.setCategoryCap(category, value);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] Set " + category + " cap to " + value
        ));
        return 1;
    }

    private static int cmdResetEntity(CommandContext<CommandSourceStack> ctx) {
        String entity = normalizeId(ResourceLocationArgument.getId(ctx, "entity").toString());

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.resetEntity(entity);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] Reset " + entity
        ));
        return 1;
    }

    private static int cmdResetBiome(CommandContext<CommandSourceStack> ctx) {
        String biome = normalizeId(ResourceLocationArgument.getId(ctx, "biome").toString());

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.resetBiome(biome);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] Reset biome " + biome
        ));
        return 1;
    }

    /**
     * Like cmdCategoryCap, it passes the typed word to the saved data without checking it against
     * CATEGORIES.
     */
    private static int cmdResetCategory(CommandContext<CommandSourceStack> ctx) {
        String category = StringArgumentType.getString(ctx, "category");

        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.resetCategory(category);

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] Reset category " + category
        ));
        return 1;
    }

    private static int cmdResetAll(CommandContext<CommandSourceStack> ctx) {
        SoldalinSavedData data = SoldalinSavedData.get();
        if (data == null) return 0;
        data.clearAll();

        ctx.getSource().sendSystemMessage(Component.literal(
            "[Soldalin] All configurations reset"
        ));
        return 1;
    }

    private static int cmdProfileSave(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");

        // The profile manager reports success as a boolean. This handler only turns it into a
        // message and a result of 1 or 0.
        if (SoldalinProfileManager.saveProfile(name)) {
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] Profile saved: " + name
            ));
            return 1;
        } else {
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] Failed to save profile: " + name
            ));
            return 0;
        }
    }

    private static int cmdProfileLoad(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");

        // A false result yields the generic failure message; whatever caused it inside loadProfile
        // is not shown to the sender.
        if (SoldalinProfileManager.loadProfile(name)) {
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] Profile loaded: " + name
            ));
            return 1;
        } else {
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] Failed to load profile: " + name
            ));
            return 0;
        }
    }

    private static int cmdProfileDelete(CommandContext<CommandSourceStack> ctx) {
        String name = StringArgumentType.getString(ctx, "name");

        // Any false result is reported as "not found", whatever made deleteProfile fail.
        if (SoldalinProfileManager.deleteProfile(name)) {
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] Profile deleted: " + name
            ));
            return 1;
        } else {
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] Profile not found: " + name
            ));
            return 0;
        }
    }

    private static int cmdProfileList(CommandContext<CommandSourceStack> ctx) {
        List<String> profiles = SoldalinProfileManager.listProfiles();

        // An empty list still returns 1, because the listing itself succeeded.
        if (profiles.isEmpty()) {
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] No profiles saved"
            ));
        } else {
            // All names are joined into one message, so profiles a and b show as "Profiles: a, b".
            ctx.getSource().sendSystemMessage(Component.literal(
                "[Soldalin] Profiles: " + String.join(", ", profiles)
            ));
        }
        return 1;
    }

    // === Utility Methods ===

    private static int getMoonPhaseIndex(String name) {
        // Scans the eight phases in order. The first case-insensitive match gives the index, and
        // -1 means no match, which cmdEntityMoon uses to reject the input.
        for (int i = 0; i < MOON_PHASES.length; i++) {
            if (MOON_PHASES[i].equalsIgnoreCase(name)) {
                return i;
            }
        }
        return -1;
    }
}
