// Stand-in for Brigadier's CommandDispatcher: a small working command tree.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /**
     * Walks the tree word by word and runs the last node's command. Nodes whose requirement fails
     * for the source do not exist for it.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(input.trim().split(" +"), source, args);
        if (node == null || node.command == null) throw new CommandSyntaxException("Incomplete command: " + input);
        return node.command.run(new CommandContext<>(source, args));
    }

    /**
     * Suggests for the last (possibly empty) word: literal names that start with it, or what the
     * argument node's provider offers.
     */
    public CompletableFuture<Suggestions> getCompletionSuggestions(String partial, S source) throws CommandSyntaxException {
        String[] words = partial.split(" ", -1);
        String last = words[words.length - 1];
        Map<String, Object> args = new HashMap<>();
        ArgumentBuilder<S, ?> node = walk(Arrays.copyOf(words, words.length - 1), source, args);
        SuggestionsBuilder builder = new SuggestionsBuilder();
        for (ArgumentBuilder<S, ?> child : node == null ? roots : node.arguments) {
            if (child.requirement.test(source)) child.suggest(last, new CommandContext<>(source, args), builder);
        }
        return builder.buildFuture();
    }

    private ArgumentBuilder<S, ?> walk(String[] words, S source, Map<String, Object> args) throws CommandSyntaxException {
        ArgumentBuilder<S, ?> node = null;
        for (String word : words) {
            ArgumentBuilder<S, ?> next = null;
            for (ArgumentBuilder<S, ?> child : node == null ? roots : node.arguments) {
                if (child.requirement.test(source) && child.matches(word, args)) {
                    next = child;
                    break;
                }
            }
            if (next == null) throw new CommandSyntaxException("Unknown command at '" + word + "'");
            node = next;
        }
        return node;
    }
}
