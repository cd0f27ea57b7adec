// Stand-in for Brigadier's CommandDispatcher: walks the registered command tree one word at a time.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {

    private final LiteralArgumentBuilder<S> root = LiteralArgumentBuilder.literal("");

    /**
     * Brigadier's register returns the built LiteralCommandNode; this returns nothing and keeps
     * the builder as the node.
     */
    public void register(LiteralArgumentBuilder<S> command) {
        root.then(command);
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(List.of(input.split(" ", -1)), arguments, source);
        if (node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return node.getCommand().run(new CommandContext<>(source, arguments));
    }

    /** Completions of the last word of the input, sorted. */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String input, S source) {
        // Brigadier's getCompletionSuggestions takes ParseResults; this takes raw input split on
        // single spaces.
        List<String> words = List.of(input.split(" ", -1));
        String typed = words.get(words.size() - 1);
        TreeSet<String> result = new TreeSet<>();
        try {
            Map<String, Object> arguments = new HashMap<>();
            ArgumentBuilder<S, ?> node = walk(words.subList(0, words.size() - 1), arguments, source);
            CommandContext<S> context = new CommandContext<>(source, arguments);
            for (ArgumentBuilder<S, ?> child : node.getArguments().values()) {
                result.addAll(child.listSuggestions(context, new SuggestionsBuilder(typed)).join().getList());
            }
        } catch (CommandSyntaxException e) {
            // The words before the last one do not parse: nothing to complete.
        }
        return CompletableFuture.completedFuture(new Suggestions(new ArrayList<>(result)));
    }

    /**
     * A literal that equals the word wins; otherwise the first argument that parses it. A node the source
     * may not use is passed over.
     */
    private ArgumentBuilder<S, ?> walk(List<String> words, Map<String, Object> arguments, S source) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = root;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = node.getArguments().get(word);
            if (!(next instanceof LiteralArgumentBuilder) || !next.canUse(source)) {
                next = null;
                CommandSyntaxException error = new CommandSyntaxException("Unknown or incomplete command at '" + word + "'");
                for (ArgumentBuilder<S, ?> child : node.getArguments().values()) {
                    // Brigadier parses every fitting child and keeps the best; here the first
                    // argument that parses wins.
                    if (!(child instanceof RequiredArgumentBuilder<?, ?> argument) || !child.canUse(source)) continue;
                    try {
                        arguments.put(argument.getName(), argument.getType().parse(word));
                        next = child;
                        break;
                    } catch (CommandSyntaxException e) {
                        error = e;
                    }
                }
                if (next == null) throw error;
            }
            node = next;
        }
        return node;
    }
}
