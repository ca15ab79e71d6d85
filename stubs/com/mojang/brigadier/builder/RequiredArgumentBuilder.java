// Stand-in for Brigadier's RequiredArgumentBuilder: a node that parses an argument of its type.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.Map;

public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
    private final ArgumentType<T> type;

    private RequiredArgumentBuilder(String name, ArgumentType<T> type) {
        super(name);
        this.type = type;
    }

    public static <S, T> RequiredArgumentBuilder<S, T> argument(String name, ArgumentType<T> type) {
        return new RequiredArgumentBuilder<>(name, type);
    }

    /** Takes the next word, or the rest of the line for a greedy type. */
    @Override
    public int parse(String line, int position, Map<String, Object> arguments)
            throws CommandSyntaxException {
        int end = type.isGreedy() ? line.length() : wordEnd(line, position);
        arguments.put(name, type.parse(line.substring(position, end)));
        return end;
    }
}
