// Stand-in for Brigadier's LiteralArgumentBuilder: a node matched by one fixed word.
package com.mojang.brigadier.builder;

import java.util.Map;

/**
 * In Brigadier, matching lives in LiteralCommandNode, not in the builder.
 */
public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
    private LiteralArgumentBuilder(String literal) {
        super(literal);
    }

    public static <S> LiteralArgumentBuilder<S> literal(String name) {
        return new LiteralArgumentBuilder<>(name);
    }

    @Override
    public int parse(String line, int position, Map<String, Object> arguments) {
        int end = wordEnd(line, position);
        return line.substring(position, end).equals(name) ? end : -1;
    }
}
