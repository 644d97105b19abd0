// Stand-in for Brigadier's LiteralArgumentBuilder: a node matched by its exact word.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Map;

public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    public final String literal;

    public LiteralArgumentBuilder(String literal) {
        this.literal = literal;
    }

    @Override
    public boolean matches(String word, Map<String, Object> parsed) {
        return literal.equals(word);
    }

    @Override
    public void suggest(String word, CommandContext<S> context, SuggestionsBuilder builder) {
        // Case-sensitive here, unlike Brigadier, which compares lowercased text for literal
        // suggestions.
        if (literal.startsWith(word)) builder.suggest(literal);
    }

    @Override
    protected LiteralArgumentBuilder<S> getThis() {
        return this;
    }
}
